/*
 * Shows a lyrics guide overlay whose image loops between two drawables and whose content is sized
 * and placed to cover the activity's play flipper. Placement waits for a posted layout pass and is
 * repeated after each configuration change. The animation runs between onResume and onPause, and a
 * tap anywhere on the overlay closes it.
 */
package com.prisario.music.activity.fragment;

import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment2;
import com.lb.library.DensityUtils;
import com.lb.library.Logger;
import com.lb.library.ScreenUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class LrcGuideFragment extends BaseFragment2 {

	private AnimationDrawable guideAnimation;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_lrc_gide;
	}

	@Override
	protected void onViewCreated(View fragmentView, LayoutInflater inflater,
			Bundle args) {
		ImageView lrcGideImg = (ImageView) fragmentView
				.findViewById(R.id.lrc_gide_image);
		// Posted so that the flipper has been laid out and reports a real width and height.
		fragmentView.post(new Runnable() {
			@Override
			public void run() {
				updateGuideMargin(ScreenUtils.isLandscape(activity));
			}
		});
		Drawable drawable1 = activity.getResources().getDrawable(
				R.drawable.lrc_gide_1);
		Drawable drawable2 = activity.getResources().getDrawable(
				R.drawable.lrc_gide_2);
		// Frames alternate lrc_gide_2 for 800 ms and lrc_gide_1 for 400 ms, looping because
		// one-shot is off. Playback starts in onResume.
		guideAnimation = new AnimationDrawable();
		guideAnimation.addFrame(drawable2, 800);
		guideAnimation.addFrame(drawable1, 400);
		guideAnimation.setOneShot(false);
		lrcGideImg.setImageDrawable(guideAnimation);
		fragmentView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LrcGuideFragment.this.close();
			}
		});
	}

	// Places the guide content over the play flipper; outside landscape it sits 64dp lower
	private void updateGuideMargin(boolean isLandscape) {
		try {
			View musicPlayFlipper = ((BaseActivity) activity)
					.findViewById(R.id.music_play_flipper);
			// A 72-pixel status bar on a density-3 screen gives a 72-pixel margin in landscape and
			// 72 + 192 = 264 pixels otherwise.
			int margin = ScreenUtils.getStatusBarHeight(activity);
			if (!isLandscape)
				margin += DensityUtils.dp2px(activity, 64F);
			FrameLayout frameLayout = (FrameLayout) rootView
					.findViewById(R.id.fragment_lrc_gide_content);
			// The content takes the flipper's exact size so the guide lines up with it. If the
			// flipper is missing or not laid out, the exception is logged and the layout is left
			// as it was.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					musicPlayFlipper.getWidth(), musicPlayFlipper.getHeight());
			layoutParams.topMargin = margin;
			frameLayout.setLayoutParams(layoutParams);
		} catch (Exception exception) {
			Logger.error(LrcGuideFragment.class.getSimpleName(), exception);
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (rootView != null)
			rootView.post(new Runnable() {
				@Override
				public void run() {
					// Reads the orientation from newConfig, and posts the update so that the
					// flipper has its new size first.
					updateGuideMargin(ScreenUtils.isLandscape(newConfig));
				}
			});
	}

	@Override
	public void onPause() {
		super.onPause();
		if (guideAnimation != null) {
			// Stopped while paused so the looping frames do not keep running off screen; onResume
			// restarts it.
			guideAnimation.stop();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (guideAnimation != null) {
			guideAnimation.start();
		}
	}

}
