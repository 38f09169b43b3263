/*
 * Recolors a view tree from a Theme. applyThemeToChildren recurses through ViewGroups, sends each
 * tagged view to applyTheme, and styles untagged image buttons, image views, action menu items and
 * text views from the theme's text and pressed colors. applyTheme matches string tags in sequence.
 * Many tags set fixed white or translucent-white colors, while others use the theme color, pressed
 * color, text color, divider color or the background and preview drawables. applyCurrentTheme
 * starts a walk with ThemeManager's current theme, and the "toolbar" tag re-enters it for that
 * view's children.
 */
package app.theme;

import android.content.res.ColorStateList;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.ImageViewCompat;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.PlayStateView;
import com.prisario.video.view.index.VideoRecyclerIndexBar;
import com.lb.library.ColorUtils;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.ViewUtils;

import app.core.skin.theme.ThemeListener;
import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;

import app.music.util.EditTextUtil;

import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * Styles a view tree with theme colors. Views that carry a tag are handled by applyTheme;
 * untagged views are handled by their widget type.
 */
public class ViewThemeApplier implements ThemeListener {
    /**
     * Unselected tabs use the main text color and the selected tab uses the theme color, the
     * reverse pairing from TaggedViewThemeApplier. The first child is treated as the container of
     * tab views.
     */
    private void applyTabLayout(TabLayout tabLayout, Theme theme) {
        int color = theme.getThemeColor();
        tabLayout.setTabTextColors(theme.getTextColor(), color);
        tabLayout.setSelectedTabIndicatorColor(color);
        View view = tabLayout.getChildAt(0);
        if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) view;
            for (int i = 0; i < vp.getChildCount(); i++) {
                ViewUtils.setBackground(vp.getChildAt(i), DrawableUtils.createPressedDrawable(0, theme.getPressedColor()));
            }
        }
    }

    public void applyEditText(EditText editText, Theme theme) {
        editText.setTextColor(theme.getTextColor());
        // The hint is the text color at alpha 128 of 255, about half opacity.
        editText.setHintTextColor(androidx.core.graphics.ColorUtils.setAlphaComponent(theme.getTextColor(), 128));
        EditTextUtil.setDefaultHighlight(editText);
    }

    public void applyEditTextWithCursor(EditText editText, Theme theme) {
        // This must run first: it resets the highlight to the default, and the next line then
        // replaces it with the theme color.
        applyEditText(editText, theme);
        EditTextUtil.setFocusHighlight(editText, theme.getThemeColor());
    }

    /**
     * 使用当前主题，递归应用至所有子 view
     */
    public void applyCurrentTheme(ViewGroup viewGroup) {
        // This uses ThemeManager's current theme, not a passed one. So a "toolbar" view reached
        // from applyThemeToChildren is styled with the current theme even if the walk was started
        // with another theme.
        applyThemeToChildren(viewGroup, ThemeManager.getInstance().getCurrentTheme());
    }

    /**
     * 递归应用主题至所有子 view，设置了 tag 的 view 交给 applyTheme 处理
     */
    public void applyThemeToChildren(ViewGroup viewGroup, Theme theme) {
        // The colors are read once per call and reused for every child at this level. Each
        // recursive call reads them again.
        int mainTextColor = theme.getTextColor(); //文字颜色
        int highLightColor = theme.getPressedColor();
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            Object tag = view.getTag();
            // A tagged view goes to applyTheme and is skipped here, children included. Its
            // subtree is only themed if the tag handler does it itself, as "toolbar" does.
            if (tag != null) {
                applyTheme(theme, tag, view);
                continue;
            }
            // ImageButton is tested before ImageView, and ActionMenuItemView before TextView,
            // because each is a subclass of the later type. Untagged EditText and Button views
            // fall into the TextView branch.
            if (view instanceof ImageButton) {
                // LightingColorFilter multiplies each pixel by mainTextColor, so a white icon
                // takes the text color. The add term 1 raises only the blue channel by one.
                ViewUtils.setBackground(view, DrawableUtils.createPressedDrawable(0, highLightColor));
                ((ImageButton) view).setColorFilter(new LightingColorFilter(mainTextColor, 1));
            } else if (view instanceof ImageView) {
                ViewUtils.setBackground(view, DrawableUtils.createPressedDrawable(0, highLightColor));
                ((ImageView) view).setColorFilter(new LightingColorFilter(mainTextColor, 1));
            } else if (view instanceof ActionMenuItemView) {
                ViewUtils.setBackground(view, DrawableUtils.createPressedDrawable(0, highLightColor));
                ActionMenuItemView chapterView = (ActionMenuItemView) view;
                chapterView.setTextColor(mainTextColor);
                // Only the left compound drawable is tinted. Setting it back passes null for the
                // other three sides, which clears them.
                Drawable drawable = chapterView.getCompoundDrawables()[0];
                if (null != drawable) {
                    drawable.setColorFilter(new LightingColorFilter(mainTextColor, 1));
                    chapterView.setCompoundDrawables(drawable, null, null, null);
                }
            } else if (view instanceof TextView) {
                ViewUtils.setBackground(view, DrawableUtils.createPressedDrawable(0, highLightColor));
                ((TextView) view).setTextColor(mainTextColor);
            }
            // Only untagged ViewGroups reach this point, so the walk descends through them and
            // stops at tagged ones.
            if (view instanceof ViewGroup) {
                applyThemeToChildren((ViewGroup) view, theme);
            }
        }
    }

    /**
     * The thumb uses color when checked and defaultColor otherwise. The track uses the same pair,
     * each passed through ColorUtils.setAlphaComponent with 77. The empty state set matches every state, and
     * ColorStateList takes the first match, so it must stay last.
     */
    public void applySwitchColors(SwitchCompat switchCompat, int color, int defaultColor) {
        // Alpha 77 of 255 makes the track about 30% opaque.
        int underLineCol = androidx.core.graphics.ColorUtils.setAlphaComponent(color, 77);
        int defaultUnderLineCol = androidx.core.graphics.ColorUtils.setAlphaComponent(defaultColor, 77);
        DrawableCompat.setTintList(switchCompat.getThumbDrawable(),
                new ColorStateList(new int[][]{{android.R.attr.state_checked}, new int[0]},
                        new int[]{color, defaultColor}));
        DrawableCompat.setTintList(switchCompat.getTrackDrawable(),
                new ColorStateList(new int[][]{{android.R.attr.state_checked}, new int[0]},
                        new int[]{underLineCol, defaultUnderLineCol}));
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {

        // PreviewDrawable -> 预览背景
        if ("activityBackgroundColor".equals(tag)) {
            // For GradientColorTheme this is the diagonal gradient, and for PictureColorTheme the
            // picture bitmap.
            ViewUtils.setBackground(view, theme.getPreviewDrawable());
            return true;
        }
        // BackgroundDrawable -> 主背景图
        if ("titleBackgroundColor".equals(tag) && view.getId() == R.id.music_edit_layout) {
            view.setBackgroundColor(436207616);
            return true;
        }

        if ("titleBackgroundColor".equals(tag)) {
            // For PictureColorTheme this is a ColorDrawable of getBackgroundColor(), which is 0.
            ViewUtils.setBackground(view, theme.getBackgroundDrawable());
            return true;
        } else if ("toolbar".equals(tag)) {
            // The view must be a ViewGroup, because the cast is not checked.
            applyCurrentTheme((ViewGroup) view);
            return true;
        } else if ("tabLayout".equals(tag)) {
            // The view must be a TabLayout, because the cast is not checked.
            applyTabLayout((TabLayout) view, theme);
            return true;
        } else if ("imageMore".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtils.createPressedDrawable(0, theme.getPressedColor()));
            if (view instanceof ImageView) {
                // A fixed translucent white tint replaces the icon's colors in every state.
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(0xb3ffffff));
            }
            return true;
        } else if ("imageButton".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtils.createPressedDrawable(0, theme.getPressedColor()));
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(0xffffffff));
            }
            return true;
        } else if ("emptyButton".equals(tag)) {
            // A stroke drawable built with 4dp and 1dp sizes and the theme text color. The view
            // must be a TextView, because that cast is not checked.
            ViewUtils.setBackground(view, DrawableUtils.createStrokeDrawable(DensityUtils.dp2px(view.getContext(), 4F), DensityUtils.dp2px(view.getContext(), 1F), theme.getTextColor(), 0x33000000));
            ((TextView) view).setTextColor(theme.getTextColor());
            return true;
        } else if ("strokeButton".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(-1);
                ViewUtils.setBackground(view, DrawableUtils.createStrokeDrawable(DensityUtils.dp2px(view.getContext(), 4F), DensityUtils.dp2px(view.getContext(), 1F),
                        0xFFFFFFFF, theme.getPressedColor()));
            }
            return true;
        } else if ("titleColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(-1);
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(-1);
            }
            return true;
        } else if ("itemTextColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(-1);
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(new LightingColorFilter(-1, 1));
            }
            return true;
        } else if ("itemTextExtraColor".equals(tag)) { // 额外条目提示文案颜色
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(0xB3FFFFFF);
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(new LightingColorFilter(0xB3FFFFFF, 1));
            }
            return true;
        } else if ("itemBackground".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtils.createPressedDrawable(0, theme.getPressedColor()));
            return true;
        } else if ("recyclerIndexBar".equals(tag)) {
            // A view that is not an index bar is claimed but left unchanged. Its background is
            // tinted only if one exists.
            if (!(view instanceof VideoRecyclerIndexBar)) {
                return true;
            }
            ((VideoRecyclerIndexBar) view).setIndexColors(theme.getThemeColor(), 0x8AFFFFFF);
            Drawable drawable = view.getBackground();
            if (drawable == null) {
                return true;
            }
            drawable.setColorFilter(new LightingColorFilter(androidx.core.graphics.ColorUtils.setAlphaComponent(-1, 0x0D), 1));
            ViewUtils.setBackground(view, drawable);
            return true;
        } else if ("recyclerDividerColor".equals(tag)) {
            view.setBackgroundColor(0x14FFFFFF);
            return true;
        } else if ("recyclerDividerWhiteColor".equals(tag)) {
            view.setBackgroundColor(0x26FFFFFF);
            return true;
        } else if ("floatButtonBackgroundColor".equals(tag)) {
            // The classes are tested in this order, and the first match returns. So the custom
            // button and PlayStateView get their own setters before any ImageView or TextView
            // fallback.
            if (view instanceof CustomFloatingActionButton) {
                ((CustomFloatingActionButton) view).setNormalColor(theme.getThemeColor());
                return true;
            }
            if (view instanceof PlayStateView) {
                ((PlayStateView) view).setColor(theme.getThemeColor());
                return true;
            }
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(new LightingColorFilter(theme.getThemeColor(), 1));
                return true;
            }
            if (!(view instanceof TextView)) {
                return true;
            }
            ((TextView) view).setTextColor(theme.getThemeColor());
            return true;
        } else if ("selectBox".equals(tag)) {
            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                // ColorUtils.createColorStateList is given secondary, theme and secondary colors
                // in that order.
                ImageViewCompat.setImageTintList(imageView, ColorUtils.createColorStateList(theme.getSecondaryTextColor(), theme.getThemeColor(), theme.getSecondaryTextColor()));
            } else if (view instanceof AppCompatCheckBox) {
                CheckBox checkBox = (AppCompatCheckBox) view;
                checkBox.setTextColor(0x80FFFFFF);
                CompoundButtonCompat.setButtonTintList(checkBox, ColorUtils.createCheckedStateList(0x4DFFFFFF, theme.getThemeColor(), 0xFF333333));
            } else if (view instanceof SwitchCompat) {
                SwitchCompat switchCompat = (SwitchCompat) view;
                // The off state uses a fixed light gray, and its track gets the same alpha-77
                // treatment.
                applySwitchColors(switchCompat, theme.getThemeColor(), 0xFFD4D4D4);
            }
            return true;
        } else if ("Button".equals(tag)) {
            if (view instanceof Button) {
                View button = view;
                ViewUtils.setBackground(button,
                        DrawableUtils.createStrokeDrawable(DensityUtils.dp2px(view.getContext(), 1F), DensityUtils.dp2px(view.getContext(), 1F),
                                theme.getThemeColor(), theme.getPressedColor()));
                ((Button) button).setTextColor(-1);
                ((Button) button).setTextColor(theme.getThemeColor());

            }
            return true;
        } else if ("editTextBackground".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtils.createRoundRect(DensityUtils.dp2px(view.getContext(), 8F), 0x14FFFFFF));
            return true;
        } else if ("editTextIcon".equals(tag)) {
            // The view must be an ImageView, because the cast is not checked.
            ImageView imageView = (ImageView) view;
            ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(0xffffffff));
            return true;
        } else if ("editText".equals(tag)) {
            if (view instanceof EditText) {
                ((EditText) view).setTextColor(-1);
                ((EditText) view).setHintTextColor(0xB3ffffff);
            }
            return true;
        } else if ("searchViewBackground".equals(tag)) {
            // Needs a view that already has a background, because the result of getBackground() is
            // used without a check.
            view.getBackground().setColorFilter(new LightingColorFilter(0xb3ffffff, 1));
            return true;
        } else if ("themeColor".equals(tag)) {
            if (view instanceof TextView)
                ((TextView) view).setTextColor(theme.getThemeColor());
            if (view instanceof ImageView)
                ((ImageView) view).setColorFilter(theme.getThemeColor());
            return true;
        } else if ("LyricView".equals(tag)) {
            // Claimed with no change, so neither this view nor its children are styled by the
            // walk.
            return true;
        } else if ("editBackground".equals(tag)) { // 编辑框背景
            // Needs an existing background, like "searchViewBackground".
            view.getBackground().setColorFilter(new LightingColorFilter(theme.getThemeColor(), 1));
            return true;
        } else if ("settingLumpBackgroundColor".equals(tag)) { // 设置页一组的背景
            ViewUtils.setBackground(view, DrawableUtils.createRoundRect(DensityUtils.dp2px(view.getContext(), 6F), 0x0DFFFFFF));
            return true;
        }
        else if ("musicSelectTitleDivider".equals(tag)) { // 音乐选中的标题分割线
            // Besides taking the theme divider color, the view is forced visible every time the
            // theme is applied.
            view.setBackgroundColor(theme.getDividerColor());
            view.setVisibility(View.VISIBLE);
            return true;
        }
        // Unknown tags also return true. Within applyThemeToChildren such views stay unstyled and
        // their children are not visited.
        return true;
    }

}
