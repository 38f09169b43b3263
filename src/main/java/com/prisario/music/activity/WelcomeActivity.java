/*
 * Follows BaseActivity's onCreate order. initData runs the setup that each process needs once,
 * before any layout exists. initView, after the layout is set, starts the splash ad, and the ad's
 * callback then moves on to MainActivity.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lb.library.AppHolder;
import com.prisario.adv.AdvAgent;
import com.prisario.music.activity.base.BaseActivity;

import app.core.skin.theme.ThemeManager;
import app.music.sync.MusicScanManager;
import app.music.util.AdHelper;
import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * The launcher: runs the app's one-time setup, shows the splash ad (skipped when the intent's
 * extra hideEnterAd is set), then opens the main screen.
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        AdHelper.handleHideAdExtra(getIntent());
        // The flag is set before the setup steps, so relaunching this screen in the same process
        // skips them.
        if (!AppHolder.getInstance().isInitialized()) {
            AppHolder.getInstance().setInitialized(true);
            ThemeManager.getInstance().getCurrentTheme().initAsync(this);
            AdHelper.initAds(getApplicationContext());
            FirebaseAnalytics.getInstance(this);
            AdHelper.resumeAds(getApplicationContext());
            AdvAgent.getInstance().preload(this, true);
            MusicScanManager.getInstance().scanInBackground();
        }
        // BaseActivity's default returns false, so onCreate goes on to set the layout.
        return super.initData(savedInstanceState);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        AdHelper.showSplashAd(this, new Runnable() {
            @Override
            public void run() {
                // The ad callback can come after this screen is already finishing, and then no
                // MainActivity opens.
                if (!isFinishing()) {
                    startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                    // Finishing drops this screen, so back from the main screen does not return
                    // here.
                    finish();
                }
            }
        });
    }
}
