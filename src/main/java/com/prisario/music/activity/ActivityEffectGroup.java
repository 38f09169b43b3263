/*
 * An audio-effects screen: a vertical list whose header and adapter are rebound each time the
 * current effect changes, while the toolbar background fades in as the list scrolls. initView
 * builds the layout manager, scroll listener, header and adapter, then binds the effect currently
 * held by AudioSessionManager. It also registers for volume changes, which refresh the header's
 * progress, and onDestroy unregisters it. applyTheme tints the tagged controls with the theme
 * colour.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.ui.EffectGroupHeader;
import com.prisario.music.model.player.module.AudioFocusHelper;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.recycle.OffsetLinearLayoutManager;
import com.lb.library.ColorUtils;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.StatusBarUtils;
import com.lb.library.ViewUtils;

import app.adapter.EffectAdapter;
import app.audio.effects.AudioSessionManager;
import app.lib.music.audio.effects.preset.ThemeChangedEvent;
import app.core.skin.theme.Theme;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class ActivityEffectGroup extends BaseActivity implements AudioFocusHelper.VolumeListener {
    private EffectGroupHeader controller;
    private EffectAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Kept in a field because updateToolbarAlpha reads the scroll offset from it;
     * resetLayoutManager replaces it.
     */
    private OffsetLinearLayoutManager layoutManager;
    private RecyclerView.ItemDecoration itemDecoration;

    private Toolbar toolbar;
    private View toolbarParent;

    /**
     * Installs a fresh vertical OffsetLinearLayoutManager, first removing itemDecoration if one is
     * set; it does nothing before the list view exists.
     */
    public void resetLayoutManager() {
        if (recyclerView == null) {
            return;
        }
        if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration);
        }
        layoutManager = new OffsetLinearLayoutManager(this, OffsetLinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityEffectGroup.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_effect_group;
    }

    @Override
    public void onThemeChanged(Theme themeItem) {
        // Turns the light status bar mode off whatever the theme.
        StatusBarUtils.setLightStatusBar(this, false);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        toolbarParent = rootView.findViewById(R.id.toolbar_parent);
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = rootView.findViewById(R.id.effect_group_recycle_view);
        resetLayoutManager();
        // Every scroll step recomputes the toolbar background.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateToolbarAlpha();
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        controller = new EffectGroupHeader(this, recyclerView);
        adapter = new EffectAdapter(getLayoutInflater(), controller.getView());
        recyclerView.setAdapter(adapter);
        // The adapter is set on the line above, so this first bind passes the null check in
        // onEffectChanged.
        onEffectChanged(new ThemeChangedEvent(AudioSessionManager.getInstance().getCurrentEffect()));
        // Paired with removeVolumeListener in onDestroy so the helper does not keep calling a
        // destroyed activity.
        AudioFocusHelper.getInstance().addVolumeListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a grid is re-spanned: 5 columns in landscape, 3 otherwise; the decoration is
        // removed and added again so it is applied to the new layout.
        if (manager instanceof GridLayoutManager) {
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
                recyclerView.addItemDecoration(itemDecoration);
            }
            int spanCount = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) ? 5 : 3;
            ((GridLayoutManager) manager).setSpanCount(spanCount);
        }
    }

    @Override
    public void onVolumeChanged() {
        // Refreshes the header's progress when the volume changes.
        controller.updateProgress();
    }

    private void updateToolbarAlpha() {
        // The toolbar background fades in over the first third of its height of scrolling
        int toolbarHeight = toolbarParent.getHeight() / 3;
        // Example: a 150 px toolbar gives a threshold of 50, so offset 25 yields alpha 0.5 and
        // offset 80 yields 1.
        float alpha = 0;
        // Before layout the height is 0; the guard avoids dividing by zero and leaves the
        // background fully transparent.
        if (toolbarHeight > 0) {
            int offset = layoutManager.computeVerticalScrollOffset(null);
            if (offset > 0) {
                alpha = offset > toolbarHeight ? 1 : (float) offset / (float) toolbarHeight;
            }
        }
        // The fractional alpha is scaled to 0–255 and truncated, e.g. 0.5 becomes 127.
        toolbarParent.setBackgroundColor(androidx.core.graphics.ColorUtils.setAlphaComponent(0xFF1F1F1F, (int) (alpha * 255)));
    }

    @Override
    public boolean applyTheme(Theme themeItem, Object tag, View view) {
        if ("groupBoost".equals(tag)) {
            // Pill-shaped outline with a 50 dp radius and 1.5 dp stroke; the two stroke drawables
            // differ only in stroke colour, the second using the theme colour.
            int radius = DensityUtils.dp2px(this, 50);
            int width = DensityUtils.dp2px(this, 1.5f);
            ViewUtils.setBackground(view, ColorUtils.createStateDrawable(
                    DrawableUtils.createStrokeDrawable(radius, width, 0xB3FFFFFF, 0x1AFFFFFF),
                    DrawableUtils.createStrokeDrawable(radius, width, themeItem.getThemeColor(),
                            0x1AFFFFFF), null));
            ((TextView) view).setTextColor(
                    ColorUtils.createColorStateList(0xB3FFFFFF, themeItem.getThemeColor()));
            return true;
        }
        if ("groupEffectText".equals(tag)) {
            ((TextView) view).setTextColor(
                    ColorUtils.createColorStateList(0xB3FFFFFF, themeItem.getThemeColor()));
            return true;
        }
        if ("groupSeek".equals(tag)) {
            SeekBar seekBar = (SeekBar) view;
            // Thumb and progress take the theme colour.
            seekBar.setThumbColor(themeItem.getThemeColor());
            seekBar.setProgressDrawable(
                    DrawableUtils.createProgressDrawable(0x80FFFFFF, themeItem.getThemeColor(), 10));
            return true;
        }
        if ("groupSelectBox".equals(tag)) {
            ImageViewCompat
                    .setImageTintList(((SelectBox) view),
                            ColorUtils.createColorStateList(0xB3FFFFFF, themeItem.getThemeColor()));
            return true;
        }
        if ("effectStroke".equals(tag)) {
            // A 1.5 dp outline in the theme colour with 10 dp rounded corners and no fill colour
            // set.
            GradientDrawable gd = new GradientDrawable();
            gd.setStroke(DensityUtils.dp2px(this, 1.5f), themeItem.getThemeColor());
            gd.setCornerRadius(DensityUtils.dp2px(this, 10));
            ViewUtils.setBackground(view, gd);
            return true;
        }
        return super.applyTheme(themeItem, tag, view);
    }

    @Override
    protected void onDestroy() {
        AudioFocusHelper.getInstance().removeVolumeListener(this);
        super.onDestroy();
    }

    @Override
    public void onEffectChanged(Object event) {
        super.onEffectChanged(event);
        // Events can arrive before initView has set the adapter. controller is assigned just
        // before adapter, so it is non-null whenever adapter is.
        if (event instanceof ThemeChangedEvent) {
            if (adapter != null) {
                // The header is bound to the new effect before the adapter is told to refresh its
                // rows.
                controller.bind((ThemeChangedEvent) event);
                adapter.notifyEffectChanged();
            }
        }
    }
}
