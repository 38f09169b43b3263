/*
 * Entry point for shortcuts. The shuffle and play actions start playback and finish without UI;
 * search, recently added or a music set named in the extras open a fragment. initData covers the
 * first launch and runs one-time app setup, initView shows the chosen fragment plus the control
 * bar, and onNewIntent sends later intents through handleIntent.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.prisario.adv.AdvAgent;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment2;
import com.prisario.music.activity.fragment.AlbumMusicFragment;
import com.prisario.music.activity.fragment.ControlFragment;
import com.prisario.music.activity.fragment.SearchFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.AppHolder;

import app.database2.DatabaseManager;
import app.music.sync.MusicScanManager;
import app.music.util.AdHelper;
import app.music.util.MusicSetUtil;
import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.List;

public class ActivityShortcutLauncher extends BaseActivity {

    /**
     * initData handles shuffle and play for the first launch. This repeats the check for
     * intents that arrive through onNewIntent.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if ("com.prisario.music.ACTION_SHUFFLE".equals(action)) {
            List<Music> musics = DatabaseManager.getInstance().getMusicsInSet(-1);
            AudioController.getInstance().shufflePlay(null, musics);
            finish();
            return;
        } else if ("com.prisario.music.ACTION_PLAY".equals(action)) {
            AudioController.getInstance().play();
            finish();
            return;
        }

        BaseFragment2 fragment;
        if ("com.prisario.music.ACTION_SEARCH".equals(action)) {
            fragment = SearchFragment.newInstance();
        } else if ("com.prisario.music.ACTION_RECENT_ADDED".equals(action)) {
            fragment = AlbumMusicFragment.newInstance(MusicSetUtil.newRecentAddSet(this));
        } else {
            // If extra_type is not "music_set" or the data doesn't parse, the recently added set
            // is shown instead.
            String type = intent.getStringExtra("extra_type");
            String data = intent.getStringExtra("extra_data");
            MusicSet musicSet = "music_set".equals(type) ? MusicSetUtil.parseMusicSet(data) : null;
            fragment = AlbumMusicFragment.newInstance((musicSet == null) ? MusicSetUtil.newRecentAddSet(this) : musicSet);
        }
        // The content fragment is replaced outright, with no back stack entry.
        showFragment(fragment, false, false);
    }

    public static void start(Context context, String extraType, String extraData) {
        Intent intent = new Intent(context, ActivityShortcutLauncher.class);
        intent.putExtra("extra_type", extraType);
        intent.putExtra("extra_data", extraData);
        context.startActivity(intent);
    }

    /**
     * With showInHiddenFragment true, the current fragment is hidden, the new one is added on top
     * and the change is put on the back stack; otherwise the container's fragment is replaced.
     */
    public void showFragment(BaseFragment2 fragment, boolean showInHiddenFragment, boolean isRoot) {
        String tag = fragment.getClass().getSimpleName();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (showInHiddenFragment) {
            Fragment hiddenFragment = getSupportFragmentManager()
                    .findFragmentById(R.id.main_fragment_container);
            if (hiddenFragment != null) {
                transaction.hide(hiddenFragment);
            }
            transaction.add(R.id.main_fragment_container, fragment, tag);
        } else {
            transaction.replace(R.id.main_fragment_container, fragment, tag);
        }
        if (showInHiddenFragment) {
            transaction.addToBackStack(null);
        }
        // commitAllowingStateLoss avoids an exception if state was already saved, which can happen
        // when this runs from onNewIntent.
        transaction.commitAllowingStateLoss();
        AdHelper.setAdPending(true);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Only on first creation; after recreation the fragment manager restores both fragments.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_control_container, ControlFragment.newInstance(),
                            ControlFragment.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shortcut_launcher;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        String action = getIntent().getAction();
        // The playback actions finish right away and skip both the one-time setup and
        // super.initData.
        if ("com.prisario.music.ACTION_SHUFFLE".equals(action)) {
            List<Music> musics = DatabaseManager.getInstance().getMusicsInSet(-1);
            AudioController.getInstance().shufflePlay(null, musics);
            finish();
            return true;
        } else if ("com.prisario.music.ACTION_PLAY".equals(action)) {
            AudioController.getInstance().play();
            finish();
            return true;
        }

        // The flag is set before setup runs, so the setup block runs only while the flag is unset.
        if (!AppHolder.getInstance().isInitialized()) {
            AppHolder.getInstance().setInitialized(true);
            ThemeManager.getInstance().getCurrentTheme().initAsync(this);
            AdHelper.initAds(getApplicationContext());
            FirebaseAnalytics.getInstance(this);
            AdHelper.resumeAds(getApplicationContext());
            AdvAgent.getInstance().preload(this, true);
            MusicScanManager.getInstance().scanInBackground();
        }
        return super.initData(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to an existing instance go through the same action handling as the
        // first launch.
        handleIntent(intent);
    }

    @Override
    protected boolean keepScreenOn() {
        // Keeps the screen on while this activity is shown.
        return true;
    }
}
