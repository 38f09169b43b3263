/*
 * Shows the picture-based themes in a horizontal list above a live library screen built from
 * MusicSetFragment and ControlFragment, and lets the user apply, add or delete themes. The list
 * comes from CustomColorThemeFactory through loadData(Object) and is handed to onDataLoaded.
 * Applying, adding after an image pick (request code 1) and falling back after a delete all follow
 * the same order: initAsync runs on a background thread, then on the UI thread ThemeManager gets
 * the theme and the adapter marks it selected. After adds and deletes, the adapter's list is saved
 * with saveCustomThemeUris.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.fragment.ControlFragment;
import com.prisario.music.activity.fragment.MusicSetFragment;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.ScaleRelativeLayout;
import com.prisario.music.view.navigationbar.NavigationLayout;
import com.lb.library.ObjectUtils;
import com.lb.library.StatusBarUtils;
import com.lb.library.ToastUtils;
import com.lb.library.ViewUtils;
import com.lb.library.handler.TaskExecutor;

import app.download.DownloadManager;
import app.adapter.ThemeAdapter;
import app.database2.BackgroundExecutor;
import app.theme.CustomColorThemeFactory;
import app.theme.PictureColorTheme;
import app.music.util.AdHelper;
import app.music.util.ColorUtil;
import app.music.util.MusicUtils;
import app.music.util.ToolbarUtils;
import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;
import app.core.skin.theme.ThemedDrawable;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.List;

public class ActivityTheme extends BaseActivity {
    private NavigationLayout navigationLayout;
    private LinearLayoutManager layoutManager;
    private ThemeAdapter themeAdapter;
    /**
     * Only the first onDataLoaded scrolls to the current theme; later reloads keep the user's
     * scroll position.
     */
    private boolean firstLoad = true;

    /**
     * The adapter's remaining list is saved first. Only when the deleted theme was the selected
     * one is a default theme built and applied. If its initAsync fails, a "failed" toast is shown
     * and the current theme stays in place.
     */
    public void deleteTheme(final PictureColorTheme colorTheme) {
        themeAdapter.removeTheme(colorTheme);
        final CustomColorThemeFactory factory = (CustomColorThemeFactory) ThemeManager.getInstance()
            .getThemeFactory();
        factory.saveCustomThemeUris(themeAdapter.getThemes());
        // The deleted theme was in use, so fall back to the default one
        if (ObjectUtils.equals(colorTheme, themeAdapter.getSelectedTheme())) {
            final PictureColorTheme defaultTheme = factory.createDefaultTheme();
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!defaultTheme.initAsync(ActivityTheme.this)) {
                        ToastUtils.show(ActivityTheme.this, R.string.failed);
                        return;
                    }
                    ActivityTheme.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ThemeManager.getInstance().setCurrentTheme(defaultTheme);
                            themeAdapter.setSelectedTheme(defaultTheme);
                        }
                    });
                }
            });
        }
    }

    public void applyThemeInBackground(final PictureColorTheme colorTheme) {
        // Initializes and installs the result of copy(false), not the adapter's instance; the
        // adapter is then given another copy(false) of it.
        final PictureColorTheme copy = colorTheme.copy(false);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                // initAsync runs off the UI thread. A false result shows a toast and stops before
                // ThemeManager is touched.
                if (!copy.initAsync(ActivityTheme.this)) {
                    ToastUtils.show(ActivityTheme.this, R.string.failed);
                    return;
                }
                ActivityTheme.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ThemeManager.getInstance().setCurrentTheme(copy);
                        themeAdapter.setSelectedTheme(copy.copy(false));
                    }
                });
            }
        });
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // The text color is white (-1) at alpha 0.8 for theme type 2 and 0.6 otherwise; the accent
        // color is the theme color.
        int textColor = ColorUtil.withAlpha(-1,
            ((theme.getType() == 2) ? 0.8f : 0.6f));
        int accentColor = theme.getThemeColor();
        navigationLayout.setColors(textColor, accentColor);
    }

    @Override
    protected void initView(View mainView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(mainView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = mainView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.theme);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_setting);
        ToolbarUtils.tintToolbar(toolbar);

        // A second toolbar above the library screen, given a title, icon and menu but no
        // listeners.
        Toolbar barTheme = findViewById(R.id.toolbar_theme);
        barTheme.setTitle(R.string.bottom_menu_library);
        barTheme.setNavigationIcon(R.drawable.vector_menu_left);
        barTheme.inflateMenu(R.menu.menu_activity_main);

        ScaleRelativeLayout scaleRelativeLayout = mainView.findViewById(R.id.scale_relative_layout);
        // The scaled container that holds the library fragments is set to intercept touch events.
        scaleRelativeLayout.setInterceptTouchEvent(true);
        navigationLayout = findViewById(R.id.bottom_navigation);
        navigationLayout.selectItem(0);
        // Fragments are added only on first creation. After recreation the fragment manager
        // restores them, and adding them again would stack duplicates.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().
                replace(R.id.main_fragment_container,
                    MusicSetFragment.newInstance(new MusicSet(-1)),
                    MusicSetFragment.class.getSimpleName()).
                replace(R.id.main_control_container,
                    ControlFragment.newInstance(),
                    ControlFragment.class.getSimpleName()).commitAllowingStateLoss();
        }

        RecyclerView recyclerView = mainView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        themeAdapter = new ThemeAdapter(this);
        // The cast requires the current theme to be a PictureColorTheme.
        themeAdapter.setSelectedTheme((PictureColorTheme) ThemeManager.getInstance().getCurrentTheme());
        recyclerView.setAdapter(themeAdapter);
        loadData();

        if (savedInstanceState == null) {
            // The interstitial is requested only on first creation, not after recreation.
            AdHelper.showFeatureInterstitial(this, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with a non-null result is handled; a null intent is ignored.
        if (requestCode == 1 && data != null) {
            BackgroundExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    // The Uri is resolved to a path on a background thread. If no path is found, a
                    // toast is shown and no theme is created.
                    String path = MusicUtils.getPathFromUri(ActivityTheme.this.getApplicationContext(), data.getData());
                    if (path == null) {
                        ToastUtils.show(ActivityTheme.this.getApplicationContext(), R.string.skin_result_null);
                        return;
                    }
                    final CustomColorThemeFactory factory = (CustomColorThemeFactory) ThemeManager.getInstance().getThemeFactory();
                    final PictureColorTheme theme = factory.createCustomTheme(path);
                    if (!theme.initAsync(ActivityTheme.this)) {
                        ToastUtils.show(ActivityTheme.this.getApplicationContext(), R.string.failed);
                        return;
                    }
                    ActivityTheme.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ThemeManager.getInstance().setCurrentTheme(theme);
                            // ThemeManager keeps the created theme while the adapter gets a copy,
                            // which is both added and selected. The list saved afterwards
                            // therefore includes the new theme.
                            PictureColorTheme themeCopy = theme.copy(false);
                            themeAdapter.addTheme(themeCopy);
                            themeAdapter.setSelectedTheme(themeCopy);
                            factory.saveCustomThemeUris(themeAdapter.getThemes());
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels every download through DownloadManager before the base teardown.
        DownloadManager.cancelAll();
        super.onDestroy();
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("activityBackgroundColor".equals(tag)) {
            // Wraps the theme background in a ThemedDrawable with an overlay color.
            ThemedDrawable themedDrawable = new ThemedDrawable(theme.getBackgroundDrawable());
            themedDrawable.setOverlayColor(436207616);
            ViewUtils.setBackground(view, themedDrawable);
            return true;
        }
        if ("fragmentContainer".equals(tag)) {
            ((ImageView) view).setImageDrawable(theme.getBackgroundDrawable());
            return true;
        }
        return false;
    }

    @Override
    protected Object loadData(Object target) {
        // Runs the factory's getThemes(this); the list it returns is passed to onDataLoaded.
        return ((CustomColorThemeFactory) ThemeManager.getInstance().getThemeFactory()).getThemes(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object target, Object data) {
        List<PictureColorTheme> resultList = (List<PictureColorTheme>) data;
        themeAdapter.setThemes(resultList);
        if (firstLoad) {
            firstLoad = false;
            // indexOf returns -1 when the current theme is not in the list. Only positions above 2
            // scroll: for example, position 5 puts item 5 at the start, while positions 0 to 2
            // need no scroll.
            int position = resultList.indexOf(ThemeManager.getInstance().getCurrentTheme());
            if (position > 2) {
                layoutManager.scrollToPositionWithOffset(position, 0);
            }
        }
    }
}
