/*
 * Walks a view tree and recolors it from a Theme. Untagged children get a pressed-state background
 * and a text or tint color chosen by widget class. Tagged children go to the tag handler, which
 * styles toolbars, tab layouts, list dividers and edit texts. The two applyTheme methods call each
 * other, so a toolbar's subtree is themed by the same walk. The only thing kept between calls is
 * the divider decoration stored on each RecyclerView.
 */
package app.common;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.video.view.recycle.DividerDecoration;
import com.prisario.music.view.recycle.GridSpacingDecoration;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.EditTextUtils;
import com.lb.library.ViewUtils;

import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeColorUtils;
import app.core.skin.theme.ThemeListener;

import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * Colors a view tree from a Theme. Tagged views go to applyTheme; untagged ones are styled by
 * widget type.
 */
public class ViewThemeApplier implements ThemeListener {

    /**
     * Shared instance; the class holds no state of its own.
     */
    public static final ViewThemeApplier INSTANCE = new ViewThemeApplier();

    /**
     * Recurses depth-first into nested ViewGroup children, so one call on a root themes the whole
     * tree.
     */
    public void applyTheme(ViewGroup group, Theme theme) {
        int pressColor = theme.getPressedColor();
        for (int i = 0, size = group.getChildCount(); i < size; i++) {
            View view = group.getChildAt(i);
            // A tagged child is handed to applyTheme, which styles its subtree; a tag it does not
            // handle falls through, and the child and its siblings are themed as usual.
            if (view.getTag() != null && applyTheme(theme, view.getTag(), view)) {
                continue;
            }
            // Only the first matching class branch applies. A view matching none keeps its colors
            // but is still descended into if it is a group.
            if (view instanceof AppCompatImageButton) {
                // LightingColorFilter multiplies the icon's colors by the text color, so a white
                // icon comes out in the text color.
                ViewUtils.setBackground(view, DrawableUtils.createPressedDrawable(0, pressColor));
                ((AppCompatImageButton) view).setColorFilter(new LightingColorFilter(theme.getTextColor(), 1));
            } else if (view instanceof AppCompatImageView) {
                ViewUtils.setBackground(view, DrawableUtils.createPressedDrawable(0, pressColor));
                ((AppCompatImageView) view).setColorFilter(new LightingColorFilter(theme.getTextColor(), 1));
            } else if (view instanceof ActionMenuItemView) {
                ViewUtils.setBackground(view, DrawableUtils.createPressedDrawable(0, pressColor));
                ActionMenuItemView menuItemView = (ActionMenuItemView) view;
                menuItemView.setTextColor(theme.getTextColor());
                // Index 0 of getCompoundDrawables is the left drawable; it is tinted and set back
                // as the only compound drawable.
                Drawable drawable = menuItemView.getCompoundDrawables()[0];
                if (drawable != null) {
                    drawable.setColorFilter(new LightingColorFilter(theme.getTextColor(), 1));
                    menuItemView.setCompoundDrawables(drawable, null, null, null);
                }
            } else if (view instanceof AppCompatTextView) {
                ViewUtils.setBackground(view, DrawableUtils.createPressedDrawable(0, pressColor));
                ((AppCompatTextView) view).setTextColor(theme.getTextColor());
            }
            if (view instanceof ViewGroup) {
                applyTheme((ViewGroup) view, theme);
            }
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("toolbar".equals(tag)) {
            // A view tagged toolbar must be a ViewGroup or this cast throws. Its children are
            // themed, not the toolbar itself.
            applyTheme((ViewGroup) view, theme);
            return true;
        } else if ("TAG_TAB_LAYOUT".equals(tag)) {
            if (view instanceof TabLayout) {
                TabLayout tabLayout = (TabLayout) view;
                int primaryColor = theme.getThemeColor();
                tabLayout.setTabTextColors(theme.getTextColor(), primaryColor);
                tabLayout.setSelectedTabIndicatorColor(primaryColor);
                // The TabLayout's first child is the strip holding one view per tab, and each tab
                // view gets a pressed-state background.
                View firstChild = tabLayout.getChildAt(0);
                if (firstChild instanceof ViewGroup) {
                    ViewGroup slidingTabStrip = (ViewGroup) firstChild;
                    for (int j = 0; j < slidingTabStrip.getChildCount(); j++) {
                        View tabView = slidingTabStrip.getChildAt(j);
                        ViewUtils.setBackground(tabView, DrawableUtils.createPressedDrawable(0, theme.getPressedColor()));
                    }
                }
            }
            return true;
        } else if ("TAG_RECYCLER_DIVIDER".equals(tag)) {
            if (view instanceof RecyclerView) {
                RecyclerView recyclerView = ((RecyclerView) view);
                // The decoration from the previous pass is kept under id_recycler_divider and
                // removed first, so each retheme replaces the divider instead of stacking another.
                RecyclerView.ItemDecoration itemDecoration = (RecyclerView.ItemDecoration) recyclerView.getTag(R.id.id_recycler_divider);
                if (itemDecoration != null) {
                    recyclerView.removeItemDecoration(itemDecoration);
                }
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    // Grids get 2 dp spacing with no theme color; other layouts get a divider in
                    // the theme's divider color with a 16 dp margin.
                    itemDecoration = new GridSpacingDecoration(DensityUtils.dp2px(recyclerView.getContext(), 2));
                } else {
                    int dividerColor = theme.getDividerColor();
                    DividerDecoration.Builder builder = new DividerDecoration.Builder(recyclerView.getContext());
                    builder.margin(DensityUtils.dp2px(recyclerView.getContext(), 16));
                    builder.color(dividerColor);
                    builder.size(1);
                    itemDecoration = builder.build();
                }
                recyclerView.addItemDecoration(itemDecoration);
                recyclerView.setTag(R.id.id_recycler_divider, itemDecoration);
            }
            return true;
        } else if ("TAG_DIALOG_EDIT_TEXT".equals(tag)) {
            if (view instanceof EditText) {
                EditTextUtils.setColors(((EditText) view), theme.getTextColor(), theme.getThemeColor());
            }
            return true;
        } else if ("TAG_EDIT_TEXT".equals(tag)) {
            if (view instanceof EditText) {
                ((EditText) view).setTextColor(theme.getTextColor());
                ((EditText) view).setHintTextColor(androidx.core.graphics.ColorUtils.setAlphaComponent(ThemeColorUtils.resolveColor(theme.getSecondaryTextColor()), 128));
                ((EditText) view).setHighlightColor(androidx.core.graphics.ColorUtils.setAlphaComponent(theme.getThemeColor(), 77));
            }
            return true;
        }
        return false;
    }
}
