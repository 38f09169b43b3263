/*
 * Home screen for browsing videos: the main container holds either a folder list or a list of all
 * videos, chosen from VideoPrefs and switched by IndexHolder events. A VideoToAudioFragment sits
 * in the controller container, and MediaDisplayEvent decides which of the two bottom containers is
 * visible. A launch intent can carry a video path to open or flags that show the equalizer popup;
 * these extras are used once and then cleared. The toolbar's search and more views route through
 * onClick.
 */
package com.prisario.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.prisario.video.activity.base.VideoBaseFragment;
import com.prisario.video.activity.folder.FolderListFragment;
import com.prisario.video.activity.folder.VideoFragment;
import com.prisario.video.activity.folder.VideoToAudioFragment;
import com.lb.library.AndroidUtil;
import com.lb.library.StatusBarUtils;

import app.core.video.event.player.MediaDisplayEvent;
import app.model.IndexHolder;
import app.equalizer.popup.EqualizerPopup;
import app.init.PlayerSetup;
import app.video.util.VideoIntentChecker;
import app.video.util.VideoPrefs;
import com.squareup.otto.Subscribe;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.concurrent.atomic.AtomicInteger;

public class VideoMainActivity extends VideoBaseActivity implements View.OnClickListener {
    /**
     * Incremented in initView and decremented at the end of onDestroy, so it counts the instances
     * whose views have been built.
     */
    private static final AtomicInteger activeInstances = new AtomicInteger(0);
    public static String currentVideoPath;
    private View controlContainer;
    private Toolbar toolbar;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, VideoMainActivity.class));
    }

    /**
     * Type 4 builds the video list, and any other type builds the folder list. Unless reloaded is
     * true, the call returns when the shown fragment already matches: FolderListFragment counts as
     * 7, VideoFragment as 4 and anything else as 3, so asking for 7 while folders are shown does
     * nothing.
     */
    public void showPage(int type, boolean reloaded) {
        if (!reloaded) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
            if (fragment != null) {
                // page type of the fragment currently shown
                int currentType = 3;
                if (fragment instanceof FolderListFragment) {
                    currentType = 7;
                } else if (fragment instanceof VideoFragment) {
                    currentType = 4;
                }
                if (currentType == type) {
                    return;
                }
            }
        }
        VideoBaseFragment videoFragment = type == 4 ? VideoFragment.newInstance(null, false, -1) : FolderListFragment.newInstance();
        showFragment(videoFragment, false);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        activeInstances.incrementAndGet();

        StatusBarUtils.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.video_vector_menu_back);
        toolbar.setTitle(R.string.video_view_folder);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.video_menu_activity_main);
        toolbar.getMenu().findItem(R.id.menu_search).getActionView().setOnClickListener(this);
        toolbar.getMenu().findItem(R.id.menu_more).getActionView().setOnClickListener(this);

        // Passing true builds the page even when the activity is recreated.
        showPage(VideoPrefs.getInstance().getVideoViewType(), true);
        controlContainer = findViewById(R.id.main_control_container);
        // The controller fragment is added only on a fresh start; after recreation the fragment
        // manager restores the one tagged with its class name.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.video_controller_container, new VideoToAudioFragment(), VideoToAudioFragment.class.getName()).commitAllowingStateLoss();
        }
        Intent intent = getIntent();
        if (intent != null) {
            String videoPath = intent.getStringExtra("videoPath");
            if (videoPath != null) {
                // A path in the intent takes precedence, and the popup flags are only checked when
                // no path is present.
                VideoIntentChecker.openVideo(this, videoPath);
            } else if (VideoIntentChecker.hasLaunchFlag(intent)) {
                if (VideoIntentChecker.shouldShowPrompt(intent)) {
                    // The effect list drops down from the toolbar once the toolbar is laid out.
                    toolbar.post(new Runnable() {
                        @Override
                        public void run() {
                            new EqualizerPopup(VideoMainActivity.this).showBelow(toolbar);
                        }
                    });
                }
            }
            // The extras are cleared so that a later pass through initView with the same intent
            // does not repeat them.
            intent.removeExtra("videoPath");
            VideoIntentChecker.setLaunchFlag(intent, false);
            VideoIntentChecker.setPromptFlag(intent, false);
        }
        // Applies the current playback state at once instead of waiting for the first event.
        onMediaDisplayChanged(MediaDisplayEvent.create(AudioController.getInstance().getCurrentPlayInfo()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_main;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.menu_search) {
            AndroidUtil.start(this, SearchVideoActivity.class);
        } else if (id == R.id.menu_more) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
            // The more button hands the clicked view to whichever fragment is shown.
            if (fragment != null && fragment instanceof VideoBaseFragment) {
                ((VideoBaseFragment) fragment).onContentViewReady(v);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The player setup is released only when no audio is playing.
        if (!AudioController.getInstance().isPlaying()) {
            new PlayerSetup().release();
        }
        super.onDestroy();
        activeInstances.decrementAndGet();
    }

    @Subscribe
    public void onMediaDisplayChanged(MediaDisplayEvent mediaDisplayEvent) {
        // Mode 3 shows the video controller container, mode 4 shows the main control container,
        // and any other mode hides both; 8 and 0 are View.GONE and View.VISIBLE.
        int mode = mediaDisplayEvent.getDisplay().getType();
        if (mode != 3) {
            if (mode != 4) {
                findViewById(R.id.main_control_container).setVisibility(8);
            } else {
                findViewById(R.id.main_control_container).setVisibility(0);
            }
            findViewById(R.id.video_controller_container).setVisibility(8);
            return;
        }
        findViewById(R.id.main_control_container).setVisibility(8);
        findViewById(R.id.video_controller_container).setVisibility(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Subscribe
    public void onVideoStyleChanged(IndexHolder indexHolder) {
        showPage(indexHolder.getIndex(), false);
    }

    @Override
    public void setTitle(CharSequence title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    @Override
    public void switchFragment(VideoBaseFragment baseFragment, boolean addStack, boolean toggleAnim) {
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        if (toggleAnim) {
            beginTransaction.setCustomAnimations(R.anim.video_right_in, R.anim.video_left_out, R.anim.video_left_in, R.anim.video_right_out);
        }
        beginTransaction.replace(R.id.main_container, baseFragment, baseFragment.getClass().getSimpleName());
        if (addStack) {
            beginTransaction.addToBackStack(null);
        }
        beginTransaction.commitAllowingStateLoss();
    }
}
