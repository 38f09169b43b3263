/*
 * Builds the drawables and color lists that style the effect screens and applies them to views by
 * tag. applyStyle is a tag dispatcher for a theme pass. For a known tag it styles the view and
 * returns true. For any other tag it returns false, so the caller can handle that view. Most
 * styles pair white or the theme color with a second gray color, 0xffc2c2c2. The helper factories
 * build state-aware drawables, and below API 21 they swap ripples and color filters for a selector
 * or a pre-tinted bitmap.
 */
package com.prisario.music.activity.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;

import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SeekBar;
import com.lb.library.AppHolder;
import com.lb.library.ColorUtils;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.ViewUtils;

import app.audio.effects.AudioSessionManager;

import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.Arrays;

public class EffectDrawables {
    /**
     * Returns true for every known tag, even when the view has another type and nothing is
     * changed. Returns false only for tags it does not know. The context is used only to load the
     * switch images for equalizerSelectBox.
     */
    public static boolean applyStyle(Context context, Theme theme, Object tag, View view) {
        if ("spinnerIcon".equals(tag)) {
            if (view instanceof ImageView) {
                styleSpinnerIcon((ImageView) view);
            }
        } else if ("spinnerDivider".equals(tag)) {
            // The divider is white while the view is enabled and gray while it is disabled,
            // through createStateDrawable.
            ViewUtils.setBackground(view, createStateDrawable(0xffffffff, 0xffc2c2c2));
        } else if ("spinnerText".equals(tag)) {
            if (view instanceof TextView) {
                // AppCompatResources is used so the vector arrow also loads on older platform
                // versions.
                Drawable drawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(view.getContext(), R.drawable.vector_arrow_down);
                if (drawable != null) {
                    // The drawable is wrapped so that DrawableCompat tinting works on every API
                    // level. Its bounds are set by hand because setCompoundDrawables draws with
                    // the drawable's own bounds and does not measure it.
                    drawable = DrawableCompat.wrap(drawable);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    // The arrow and the label get the same two-state colors, so they always change
                    // color together.
                    DrawableCompat.setTintList(drawable, ColorUtils.createTwoStateColors(0xffffffff, 0xffc2c2c2));
                    ((TextView) view).setCompoundDrawables(null, null, drawable, null);
                }
                ((TextView) view).setTextColor(ColorUtils.createTwoStateColors(0xffffffff, 0xffc2c2c2));
                // The background is a translucent white overlay, with alpha 0x1a (about 10%) and
                // 0x26 (about 15%) for its two states.
                ViewUtils.setBackground(view, DrawableUtils.createPressedDrawable(0x1affffff, 0x26ffffff));
            }
        } else if ("equalizerSelectBox".equals(tag)) {
            if (view instanceof ImageView) {
                Drawable background = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, R.drawable.effect_switch_on_bg);
                Drawable foreground = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, R.drawable.effect_switch_on_light);
                Drawable offDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, R.drawable.effect_switch_off);
                // In the selected state the switch shows the on background with a theme-tinted
                // light layer on top; in every other state it shows the off image.
                LayerDrawable layerDrawable = createSwitchDrawable(background, foreground, theme.getThemeColor());
                StateListDrawable drawable = new StateListDrawable();
                // A StateListDrawable uses the first entry whose state set matches, so the
                // selected entry has to be added before the normal one.
                drawable.addState(ColorUtils.STATE_SELECTED, layerDrawable);
                drawable.addState(ColorUtils.STATE_NORMAL, offDrawable);
                // The drawable starts in the normal state until the ImageView pushes its own
                // drawable state.
                drawable.setState(ColorUtils.STATE_NORMAL);
                ((ImageView) view).setImageDrawable(drawable);
            }
        } else if ("seekBar".equals(tag) || "seekBarHorizontal".equals(tag)) {
            // The horizontal and the default seek bar tags get the same thumb color and progress
            // layers.
            if (view instanceof SeekBar) {
                ((SeekBar) view).setThumbOverlayColor(ColorUtils.createTwoStateColors(theme.getThemeColor(), 0xffc2c2c2));
                ((SeekBar) view).setProgressDrawable(createSeekBarDrawable(theme));
            }
        } else if ("effectText".equals(tag)) {
            ((TextView) view).setTextColor(ColorUtils.createTwoStateColors(0xffffffff, 0xffc2c2c2));
        } else if ("rotateBar".equals(tag)) {
            if (view instanceof RotateStepBar) {
                RotateStepBar rotateStepBar = (RotateStepBar) view;
                // Three colors are given for the graduation marks: a 20% white, the theme color
                // and the gray.
                rotateStepBar.setMainGraduationTintList(ColorUtils.createColorStateList(0x33ffffff, theme.getThemeColor(), 0xffc2c2c2));
                rotateStepBar.setIndicatorOverlayTintList(ColorUtils.createTwoStateColors(theme.getThemeColor(), 0xffc2c2c2));
            }
        } else {
            // Unknown tags are left unstyled, so the caller can style them another way.
            return false;
        }
        return true;
    }

    /**
     * From API 21 this returns a RippleDrawable. Its content is the stroked, filled rounded
     * rectangle, and its mask is a ShapeDrawable with the same radius, so the pressedColor ripple
     * stays inside the rounded corners. Below API 21 pressedColor is not used at all.
     */
    public static Drawable createRoundedDrawable(int radius, int strokeWidth, int strokeColor, int fillColor, int pressedColor) {
        GradientDrawable drawable1 = new GradientDrawable();
        drawable1.setStroke(strokeWidth, strokeColor);
        drawable1.setCornerRadius(radius);
        drawable1.setColor(fillColor);
        if (Build.VERSION.SDK_INT >= 21) {
            // RoundRectShape takes eight values, an x and a y radius for each of the four corners,
            // so filling all eight gives even corners. The null inset means the shape has no inner
            // hole.
            float[] outerRadii = new float[8];
            Arrays.fill(outerRadii, radius);
            RoundRectShape shape = new RoundRectShape(outerRadii, null, null);
            Drawable drawable2 = new ShapeDrawable(shape);
            return new RippleDrawable(ColorStateList.valueOf(pressedColor), drawable1, drawable2);
        } else {
            // Without ripple support the pressed state gets a faded stroke
            GradientDrawable drawable = new GradientDrawable();
            // setAlphaComponent keeps the RGB and replaces the alpha with 26 (0x1a). For example,
            // 0xff2196f3 becomes 0x1a2196f3.
            drawable.setStroke(strokeWidth, androidx.core.graphics.ColorUtils.setAlphaComponent(strokeColor, 26));
            drawable.setCornerRadius(radius);
            drawable.setColor(fillColor);
            return ColorUtils.createSelector(drawable1, drawable);
        }
    }

    /**
     * The first color is used while the view is enabled and the second while it is disabled. The
     * enabled entry comes first, because the first matching state wins.
     */
    private static Drawable createStateDrawable(int normalColor, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(ColorUtils.STATE_ENABLED, new ColorDrawable(normalColor));
        drawable.addState(ColorUtils.STATE_DISABLED, new ColorDrawable(pressedColor));
        return drawable;
    }

    /**
     * Draws the bitmap into a new ARGB_8888 bitmap of the same size through a SRC_IN filter. Each
     * pixel keeps its alpha but takes the given color, so the shape stays and only its color is
     * replaced.
     */
    private static BitmapDrawable tintBitmap(Bitmap originalBitmap, int color) {
        Bitmap tintedBitmap =
                Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tintedBitmap);
        Paint paint1 = new Paint();
        paint1.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(originalBitmap, 0, 0, paint1);
        return new BitmapDrawable(tintedBitmap);
    }

    /**
     * Puts the tinted foreground on top of the background. From API 21 a LightingColorFilter
     * multiplies each channel by the color's channel, so a white pixel becomes exactly the color;
     * the add value of 1 only touches the lowest blue bit. Below API 21 the foreground must be a
     * BitmapDrawable, or the cast fails, and it is replaced by a flat tinted copy.
     */
    public static LayerDrawable createSwitchDrawable(Drawable background, Drawable foreground, int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            foreground.setColorFilter(new LightingColorFilter(color, 1));
            return new LayerDrawable(new Drawable[]{background, foreground});
        } else {
            return new LayerDrawable(new Drawable[]{background, tintBitmap(((BitmapDrawable) foreground).getBitmap(), color)});
        }
    }

    public static LayerDrawable createSeekBarDrawable(Theme theme) {
        // The corner radius is 2dp in pixels, for example 6px at density 3, and is measured
        // against the application context.
        int radius = DensityUtils.dp2px(AppHolder.getInstance().getApplication(), 2f);
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setCornerRadius(radius);
        // The track is white at alpha 0x33, about 20%, so the background shows through.
        backgroundDrawable.setColor(0x33ffffff);

        GradientDrawable progressDrawable = new GradientDrawable();
        progressDrawable.setCornerRadius(radius);
        progressDrawable.setColor(theme.getThemeColor());

        GradientDrawable progressDisabledDrawable = new GradientDrawable();
        progressDisabledDrawable.setCornerRadius(radius);
        progressDisabledDrawable.setColor(0xffc2c2c2);

        // The progress layer is the theme color while the bar is enabled and gray while it is
        // disabled.
        StateListDrawable selectProgressDrawable = new StateListDrawable();
        selectProgressDrawable.addState(ColorUtils.STATE_ENABLED, progressDrawable);
        selectProgressDrawable.addState(ColorUtils.STATE_DISABLED, progressDisabledDrawable);

        LayerDrawable drawable =
                new LayerDrawable(new Drawable[]{backgroundDrawable, selectProgressDrawable});
        // The platform's standard ids for a progress drawable's track and progress layers are set
        // by index, and the index follows the array order above.
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);
        return drawable;
    }

    /**
     * Uses the current theme from ThemeManager, not a theme passed in. The tint is the theme color
     * when the current effect's id is 1 and white otherwise, and gray is the second state. The
     * tint is fixed when this runs, so an effect change shows only after another call.
     */
    public static void styleSpinnerIcon(ImageView spinnerIcon) {
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        ImageViewCompat.setImageTintList(spinnerIcon, ColorUtils.createTwoStateColors(
                AudioSessionManager.getInstance().getEffectManager().getCurrentEffect().getId() == 1
                        ? theme.getThemeColor() : 0xffffffff, 0xffc2c2c2));
        ViewUtils.setBackground(spinnerIcon, DrawableUtils.createPressedDrawable(0x1affffff, 0x26ffffff));
    }
}
