package com.lb.library;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

/**
 * Factories for shape, selector, ripple and progress-bar drawables. Radii and stroke widths are in pixels.
 */
public class DrawableUtils {

    /** A rounded rectangle filled with color. */
    public static GradientDrawable createRoundRect(float radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    /** A rounded rectangle filled with fillColor and outlined with strokeColor. */
    public static GradientDrawable createStrokeDrawable(float radius, int strokeWidth, int strokeColor, int fillColor) {
        GradientDrawable drawable = createRoundRect(radius, fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /** A rounded rectangle filled with fillColor and outlined 1dp wide with strokeColor. */
    public static GradientDrawable createRoundedDrawable(int fillColor, int strokeColor, float radius) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return createStrokeDrawable(radius, Math.max(1, Math.round(density)), strokeColor, fillColor);
    }

    /** A rounded rectangle filled with fillColor, with a pressedColor ripple kept inside its corners. */
    public static Drawable createFilledDrawable(int fillColor, int pressedColor, float radius) {
        return new RippleDrawable(ColorStateList.valueOf(pressedColor), createRoundRect(radius, fillColor), null);
    }

    /** normalColor, or pressedColor while pressed (a state list, no ripple). */
    public static Drawable createPressedDrawable(int normalColor, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(ColorUtils.STATE_PRESSED, new ColorDrawable(pressedColor));
        drawable.addState(ColorUtils.STATE_NORMAL, new ColorDrawable(normalColor));
        return drawable;
    }

    /**
     * A normalColor background with a rippleColor ripple. A transparent normal colour gets no content layer, so
     * a white mask keeps the ripple inside the view's bounds.
     */
    public static Drawable createRippleDrawable(int normalColor, int rippleColor) {
        ColorStateList ripple = ColorStateList.valueOf(rippleColor);
        if (Color.alpha(normalColor) == 0) {
            return new RippleDrawable(ripple, null, new ColorDrawable(Color.WHITE));
        }
        return new RippleDrawable(ripple, new ColorDrawable(normalColor), null);
    }

    /** A ProgressBar/SeekBar drawable: a backgroundColor track and a progressColor progress layer. */
    public static LayerDrawable createProgressDrawable(int backgroundColor, int progressColor, float radius) {
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{
                createRoundRect(radius, backgroundColor), createClip(radius, progressColor)});
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);
        return drawable;
    }

    /** Same as the three-colour version, with a secondaryColor secondary-progress layer between the two. */
    public static LayerDrawable createProgressDrawable(int backgroundColor, int secondaryColor, int progressColor,
                                                       float radius) {
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{createRoundRect(radius, backgroundColor),
                createClip(radius, secondaryColor), createClip(radius, progressColor)});
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.secondaryProgress);
        drawable.setId(2, android.R.id.progress);
        return drawable;
    }

    // Clipped from the start by its level, as ProgressBar expects for progress layers.
    private static ClipDrawable createClip(float radius, int color) {
        return new ClipDrawable(createRoundRect(radius, color), Gravity.START, ClipDrawable.HORIZONTAL);
    }
}
