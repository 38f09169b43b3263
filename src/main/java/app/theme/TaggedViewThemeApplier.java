/*
 * Styles views by a string tag as a ThemeListener singleton. Each known tag covers one widget
 * kind: floating button, recycler location marker, tab layout, recycler divider, dialog edit text
 * and plain edit text. Every branch checks the view's class before casting, so a tag on the wrong
 * kind of view is claimed but left unchanged. Known tags return true and any other tag returns
 * false.
 */
package app.theme;

import android.graphics.LightingColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.GridSpacingDecoration;
import com.prisario.video.view.recycle.DividerDecoration;
import com.lb.library.DrawableUtils;
import com.lb.library.DensityUtils;
import com.lb.library.EditTextUtils;
import com.lb.library.ViewUtils;

import app.core.skin.theme.ThemeColorUtils;
import app.core.skin.theme.ThemeListener;
import app.core.skin.theme.Theme;

import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * view 设置了tag，更好判定 view 应该被哪个主题处理
 */
public class TaggedViewThemeApplier implements ThemeListener {
    /**
     * The class has no fields, so this one shared instance can serve every view.
     */
    public static final TaggedViewThemeApplier INSTANCE = new TaggedViewThemeApplier();

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("TAG_FLOATING_BUTTON".equals(tag)) {
            if (view instanceof CustomFloatingActionButton) {
                ((CustomFloatingActionButton) view).setNormalColor(theme.getThemeColor());
            }
            // True is returned even when the view is not the expected class, so the tag still
            // counts as handled.
            return true;
        } else if ("TAG_RECYCLER_LOCATION".equals(tag)) {
            if (view instanceof RecyclerLocationView) {
                ((RecyclerLocationView) view).setColorFilter(new LightingColorFilter(theme.getThemeColor(), 1));
            }
            return true;
        } else if ("TAG_TAB_LAYOUT".equals(tag)) {
            if (view instanceof TabLayout) {
                TabLayout tabLayout = (TabLayout) view;
                // Unselected tabs use the secondary text color and the selected tab uses the main
                // text color. The indicator takes the theme color.
                tabLayout.setTabTextColors(theme.getSecondaryTextColor(), theme.getTextColor());
                tabLayout.setSelectedTabIndicatorColor(theme.getThemeColor());
                // The TabLayout's first child is treated as the container of tab views, and each
                // tab gets a pressed-state background.
                View child = tabLayout.getChildAt(0);
                if (child instanceof ViewGroup) {
                    ViewGroup vp = (ViewGroup) child;
                    for (int i = 0; i < vp.getChildCount(); i++) {
                        View indicator = vp.getChildAt(i);
                        ViewUtils.setBackground(indicator, DrawableUtils.createPressedDrawable(0, theme.getPressedColor()));
                    }
                }
            }
            return true;
        } else if ("TAG_RECYCLER_DIVIDER".equals(tag)) {
            if (view instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) view;
                // The previous decoration is kept in a view tag. It is removed before the new one
                // is added, so applying a theme again does not stack dividers.
                RecyclerView.ItemDecoration decoration = (RecyclerView.ItemDecoration) recyclerView.getTag(R.id.id_recycler_divider);
                if (decoration != null) {
                    recyclerView.removeItemDecoration(decoration);
                }
                // Grid layouts get 2dp spacing that does not depend on the theme. Other layouts
                // get a size-1 divider colored by light or dark mode.
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    decoration = new GridSpacingDecoration(DensityUtils.dp2px(recyclerView.getContext(), 2F));
                } else {
                    int color = ThemeColorUtils.getDividerColor(theme.isLightTheme());
                    decoration = new DividerDecoration.Builder(recyclerView.getContext()).color(color).size(1).build();
                }
                recyclerView.addItemDecoration(decoration);
                // Stored so that the next call can find this decoration and remove it.
                recyclerView.setTag(R.id.id_recycler_divider, decoration);
            }
            return true;
        } else if ("TAG_DIALOG_EDIT_TEXT".equals(tag)) {
            if (view instanceof EditText) {
                // The dialog variant takes the theme's own text color, while TAG_EDIT_TEXT below
                // derives it from isLightTheme.
                EditTextUtils.setColors(((EditText) view), theme.getTextColor(), theme.getThemeColor());
            }
            return true;
        } else if ("TAG_EDIT_TEXT".equals(tag)) {
            if (view instanceof EditText) {
                EditText editText = (EditText) view;
                editText.setTextColor(ThemeColorUtils.getTextColor(theme.isLightTheme()));
                // The hint is the text color at alpha 128 of 255, about half opacity. The
                // selection highlight is the theme color at alpha 77, about 30%.
                editText.setHintTextColor(androidx.core.graphics.ColorUtils.setAlphaComponent(ThemeColorUtils.getTextColor(theme.isLightTheme()), 128));
                editText.setHighlightColor(androidx.core.graphics.ColorUtils.setAlphaComponent(theme.getThemeColor(), 77));
            }
            return true;
        }
        return false;
    }
}
