/*
 * Shows the videos of one media set that arrives through the launching intent. initView reads the
 * set, titles the toolbar, wires the search and more-menu buttons and, on first creation, places a
 * VideoFragment for the set and a VideoToAudioFragment in their containers. onMediaDisplayChanged
 * picks which of the two controller containers is visible from the current display type. It runs
 * once directly at the end of initView and again on each MediaDisplayEvent it receives as an Otto
 * subscriber.
 */
package com.prisario.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.prisario.video.activity.folder.VideoFragment;
import com.prisario.video.activity.folder.VideoToAudioFragment;
import com.lb.library.AndroidUtil;
import com.lb.library.StatusBarUtils;

import com.squareup.otto.Subscribe;
import app.core.video.event.player.MediaDisplayEvent;
import app.video.menu.VideoFolderMenu;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.io.File;

public class FolderVideoActivity extends VideoBaseActivity implements View.OnClickListener {

	/**
	 * Stays null when there is no intent or no "videoSet" extra; the title then falls back to a
	 * generic string, and null is passed on to VideoFragment and VideoFolderMenu.
	 */
	private MediaSet mediaSet;
	private View mainControlContainer;

    /**
     * The set travels under the "videoSet" extra, which initView reads back.
     */
    public static void start(Activity activity, MediaSet mediaSet) {
        Intent intent = new Intent(activity, FolderVideoActivity.class);
        intent.putExtra("videoSet", mediaSet);
        activity.startActivity(intent);
    }

    @Override
	protected void initView(View contentView, Bundle savedInstanceState) {
		if (getIntent() != null) {
			mediaSet = getIntent().getParcelableExtra("videoSet");
		}

		StatusBarUtils.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.video_vector_menu_back);
		if (mediaSet == null) {
			toolbar.setTitle(R.string.video_video);
		} else {
			// Key -6 holds a full path as its name, so only the last part is shown
			toolbar.setTitle(
					mediaSet.getKey() == -6 ? new File(mediaSet.getName()).getName() : mediaSet.getName());
		}
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		toolbar.inflateMenu(R.menu.video_menu_activity_folder_video);
		toolbar.getMenu().findItem(R.id.menu_search).getActionView().setOnClickListener(this);
		toolbar.getMenu().findItem(R.id.menu_more).getActionView().setOnClickListener(this);

        mainControlContainer = findViewById(R.id.main_control_container);

		// On recreation the fragment manager restores the fragments it already holds, so they are
		// only added the first time; commitAllowingStateLoss does not throw if the state has
		// already been saved.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.main_container, VideoFragment.newInstance(mediaSet, false, -1),
					VideoFragment.class.getSimpleName()).replace(R.id.video_controller_container, new VideoToAudioFragment(), VideoToAudioFragment.class.getSimpleName()).commitAllowingStateLoss();
		}
        // Sets the containers from the current play info right away, so their visibility is
        // correct before any event arrives.
        onMediaDisplayChanged(MediaDisplayEvent.create(AudioController.getInstance().getCurrentPlayInfo()));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.video_activity_folder_video;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.menu_search:
				AndroidUtil.start(this, SearchVideoActivity.class);
				break;
			case R.id.menu_more:
				new VideoFolderMenu(this, mediaSet).show(v);
				break;
		}
	}


    @Subscribe
    public void onMediaDisplayChanged(MediaDisplayEvent event) {
        View videoControllerContainer = findViewById(R.id.video_controller_container);
        View audioControllerContainer = findViewById(R.id.main_control_container);
        // Returns without change if the layout lacks either container.
        if (videoControllerContainer == null || audioControllerContainer == null) {
            return;
        }
        // State 3 shows the video controller, state 4 the audio controller
        switch (event.getDisplay().getType()) {
            case 4: {
                audioControllerContainer.setVisibility(View.VISIBLE);
                findViewById(R.id.video_controller_container).setVisibility(View.GONE);
                break;
            }
            case 3: {
                findViewById(R.id.main_control_container).setVisibility(View.GONE);
                findViewById(R.id.video_controller_container).setVisibility(View.VISIBLE);
                break;
            }
            // Any other display type hides both controllers.
            default: {
            	findViewById(R.id.main_control_container).setVisibility(View.GONE);
            	findViewById(R.id.video_controller_container).setVisibility(View.GONE);
            }
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
	}
}
