/*
 * Builds nine preference sections in initView, keeps them in a list, and forwards each lifecycle
 * step, theme change and app event to every section in the order they were added. The base class's
 * step runs first, except on destroy, where the sections are destroyed and dropped before super.
 * The deleted-music row is wired here directly, not through a section.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.lb.library.StatusBarUtils;
import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.core.skin.theme.Theme;
import app.music.util.ToolbarUtils;
import app.ui.preference.AppWallPreference;
import app.ui.preference.BasePreference;
import app.ui.preference.DeskLrcPreference;
import app.ui.preference.EqualizerPreference;
import app.ui.preference.HiddenFolderPreference;
import app.ui.preference.LockScreenPreference;
import app.ui.preference.NotificationPreference;
import app.ui.preference.PlaybackPreference;
import app.ui.preference.PlaylistPreference;
import app.ui.preference.ThemePreference;

import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * The settings screen. Its rows belong to the sections of app.ui.preference, each built on this
 * screen and handed the screen's start, resume, theme changes, app events and destruction.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled once in initView. The order of adding is the order in which every callback reaches
     * the sections.
     */
    private final List<BasePreference> preferences = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ToolbarUtils.tintToolbar(toolbar);

        // Each section is given this activity. The order below fixes the order of every forwarded
        // call.
        preferences.add(new ThemePreference(this));
        preferences.add(new PlaybackPreference(this));
        preferences.add(new EqualizerPreference(this));
        preferences.add(new HiddenFolderPreference(this));
        preferences.add(new PlaylistPreference(this));
        preferences.add(new DeskLrcPreference(this));
        preferences.add(new LockScreenPreference(this));
        preferences.add(new NotificationPreference(this));
        preferences.add(new AppWallPreference(this));
        // The deleted-music row belongs to no section, so its click is handled by this screen's
        // onClick.
        rootView.findViewById(R.id.preference_deleted_music).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_deleted_music) {
            ActivityDeletedMusic.start(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sections start after the activity's own onStart.
        for (BasePreference preference : preferences) {
            preference.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (BasePreference preference : preferences) {
            preference.onResume();
        }
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        for (BasePreference preference : preferences) {
            // The new theme reaches each section as onSettingChanged.
            preference.onSettingChanged(theme);
        }
    }

    /**
     * App events (settings, hidden folders, playlist limits, shake level ...) reach every section.
     */
    @Override
    public void onEffectChanged(Object event) {
        // The base class handles the event first, then each section gets it through onEvent.
        super.onEffectChanged(event);
        for (BasePreference preference : preferences) {
            preference.onEvent(event);
        }
    }

    @Override
    protected void onDestroy() {
        // Sections are destroyed before super.onDestroy, and the list is then cleared so this
        // screen no longer holds them.
        for (BasePreference preference : preferences) {
            preference.onDestroy();
        }
        preferences.clear();
        super.onDestroy();
    }
}
