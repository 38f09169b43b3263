/*
 * Drives the video player's on-screen controls: title, seek bar, times, play, lock, rotation,
 * aspect ratio, mute, speed, and buttons for floating window and screenshot. Taps go to the player
 * singleton, the VideoPlayController set through setController, or the hosting activity. Playback
 * events arrive on the EventBus while the view is attached. On attach, the current player state is
 * replayed through the same handlers. While playback runs, a shared hideRunnable hides the overlay
 * 3 s after the last show or touch. The display view set through setDisplayView is kept visible
 * exactly while the overlay is hidden.
 */
package com.prisario.video.mode.video.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.PlayerEngine;
import com.prisario.music.view.SeekBar;
import com.prisario.video.activity.VideoPlayActivity;
import com.prisario.video.activity.folder.PlayerMenuFragment;
import com.lb.library.DensityUtils;
import com.lb.library.DeviceUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.ToastUtils;

import bus.EventBus;
import app.video.util.ClickGuard;
import app.video.util.FloatWindowPermission;
import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeListener;
import app.core.skin.theme.ThemeManager;
import app.core.video.event.item.VideoChangedEvent;
import app.core.video.event.player.VideoPreparedEvent;
import app.core.video.event.player.VideoProgressEvent;
import app.core.video.event.player.VideoSpeedEvent;
import app.core.video.event.player.VideoStateEvent;
import app.core.video.event.player.VolumeLevel;
import app.touch.TouchRepeatListener;
import app.video.util.FormatUtils;
import app.video.util.VideoPrefs;
import app.core.video.util.MediaSetUtils;
import app.core.video.util.VideoSettings;
import com.squareup.otto.Subscribe;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class VideoOverlayView extends FrameLayout
		implements View.OnClickListener, TouchRepeatListener.RepeatListener, SeekBar.SeekBarListener {
	private VideoPlayActivity activity;
	private VideoPlayController controller;
	private VideoDisplayView displayView;
	private OverlayAnimationController overlayTimer;
	private ImageView lockedView, playView, volumeView, scaleView,rotateView, rewindView, fastForwardView;
	private TextView titleView, currentTimeView, maxTimeView, speedView,timingText;
	private LinearLayout timingParent;
	private SeekBar seekBar;
	private View topView, bottomView, leftView, rightView, bottomControllerView;
	/**
	 * Parallel to ratioNames. Both are indexed by the activity's aspect-ratio index and must keep
	 * the same eight entries in the same order.
	 */
	private int[] ratioIcons = { R.drawable.video_vector_ratio_best, R.drawable.video_vector_ratio_fill,
			R.drawable.video_vector_ratio_original, R.drawable.video_vector_ratio_189,
					R.drawable.video_vector_ratio_169, R.drawable.video_vector_ratio_43,
					R.drawable.video_vector_ratio_fill_h,
					R.drawable.video_vector_ratio_fill_v };
	private int[] ratioNames = { R.string.video_best_fit, R.string.video_fill, R.string.video_ratio_original,
			R.string.video_ratio189, R.string.video_ratio169, R.string.video_ratio43, R.string.video_fit_horizontal,
			R.string.video_fit_vertical };
	/**
	 * Hiding through this runnable also re-locks rotation. It is always posted with a 3000 ms
	 * delay, and callers remove it first so that only one stays pending.
	 */
	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			VideoSettings.setRotationLocked(activity, true);
			hideOverlay(true);
		}
	};
	private MediaItem mediaItem;

	public VideoOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be a VideoPlayActivity or this cast fails.
		activity = (VideoPlayActivity) context;
		inflate(context, R.layout.video_overlay_controller, this);
		overlayTimer = new OverlayAnimationController(this);

		leftView = findViewById(R.id.video_overlay_Left);
		topView = findViewById(R.id.video_overlay_top);
		rightView = findViewById(R.id.video_overlay_right);
		bottomView = findViewById(R.id.video_overlay_bottom);
		bottomControllerView = findViewById(R.id.video_overlay_bottom_controller);

		titleView = (TextView) findViewById(R.id.video_overlay_title);
		currentTimeView = (TextView) findViewById(R.id.video_overlay_current_time);
		maxTimeView = (TextView) findViewById(R.id.video_overlay_max_time);
		speedView = (TextView) findViewById(R.id.video_overlay_speed);
		// On devices without speed support, the speed label is hidden and gets no click handler.
		if (DeviceUtils.supportsPlaybackSpeed()) {
			speedView.setOnClickListener(this);
		} else {
			speedView.setVisibility(View.GONE);
		}


		seekBar = (SeekBar) findViewById(R.id.video_overlay_seek);
		seekBar.setOnSeekBarChangeListener(this);

		playView = (ImageView) findViewById(R.id.video_overlay_play);
		playView.setOnClickListener(this);

		lockedView = (ImageView) findViewById(R.id.video_overlay_locked);
		lockedView.setOnClickListener(this);

		volumeView = (ImageView) findViewById(R.id.video_overlay_volume);
		volumeView.setOnClickListener(this);

		timingParent = (LinearLayout) findViewById(R.id.video_overlay_timing_parent);
		ImageView timingView = (ImageView) findViewById(R.id.video_overlay_timing);
		timingText = (TextView) findViewById(R.id.tv_timing);

		findViewById(R.id.video_overlay_back).setOnClickListener(this);
		findViewById(R.id.video_overlay_setting).setOnClickListener(this);
		findViewById(R.id.video_overlay_unlocked).setOnClickListener(this);

		rotateView = ((ImageView) findViewById(R.id.video_overlay_rotate));
		rotateView.setOnClickListener(this);
		VideoSettings.applyRotateIcon(rotateView);
		findViewById(R.id.video_overlay_float).setOnClickListener(this);
		findViewById(R.id.video_overlay_capture).setOnClickListener(this);
		scaleView = ((ImageView) findViewById(R.id.video_overlay_scale));
		scaleView.setOnClickListener(this);
		findViewById(R.id.video_overlay_previous).setOnClickListener(this);
		findViewById(R.id.video_overlay_next).setOnClickListener(this);
		findViewById(R.id.video_overlay_queue).setOnClickListener(this);

		rewindView = (ImageView) findViewById(R.id.video_overlay_rewind);
		// While a button is held, the listener keeps calling onRepeat with a growing repeatCount.
		rewindView.setOnTouchListener(new TouchRepeatListener(this));
		fastForwardView = (ImageView) findViewById(R.id.video_overlay_fast_forward);
		fastForwardView.setOnTouchListener(new TouchRepeatListener(this));
		applyThemeColor(ThemeManager.getInstance().getCurrentTheme());
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// On release, the final progress is handed to setRepeatMode with false, the same call
		// onRepeat uses to jump to a position.
		AudioController.getInstance().setRepeatMode(seekBar.getProgress(), false);
		controller.setPreviewOffset(seekBar.getThumbRect().centerX());
		controller.updateTips(false);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Preview tips are shown at drag start and hidden in onStopTrackingTouch.
		controller.updateTips(true);
		controller.setPreviewOffset(seekBar.getThumbRect().centerX());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only drags by the user seek. Progress pushed by onMusicProgressChanged just refreshes
		// the time text.
		if (fromUser) {
			controller.seekToItem(mediaItem, progress);
			controller.setPreviewOffset(seekBar.getThumbRect().centerX());
		}
		currentTimeView.setText(FormatUtils.formatDuration(progress));
	}

	@Override
	public void onRepeat(View v, int repeatCount) {
		int target;
		// each repeat step moves the position by 10 seconds
		switch (v.getId()) {
		case R.id.video_overlay_rewind:
			// The offset counts from the live position: at 25000 ms with repeatCount 2, the target
			// is 5000. At 15000 ms it would be -5000, which is clamped to 1, and reaching 1 shows
			// the "at start" toast.
			target = Math.max(1, AudioController.getInstance().getPlayerPosition() - repeatCount * 10 * 1000);
			if (target == 1) {
				ToastUtils.show(activity, R.string.video_play_rewind_start);
			}
			break;
		case R.id.video_overlay_fast_forward:
			// getDuration() is the upper bound of the seek range, the same value used as the seek
			// bar max.
			target = Math.min(mediaItem.getDuration(),
					AudioController.getInstance().getPlayerPosition() + repeatCount * 10 * 1000);
			// At the end, the player is set just before the duration with true, and the method
			// returns so the generic call below is skipped.
			if (target == mediaItem.getDuration()) {
				ToastUtils.show(activity, R.string.video_play_fast_end);
				AudioController.getInstance().setRepeatMode(mediaItem.getDuration() - 1, true);
				return;
			}
			break;
		default:
			return;
		}
		AudioController.getInstance().setRepeatMode(target, false);
	}

	public void hideOverlay(boolean animation) {
		if (animation) {
			// An animated hide is left to the animation controller. The plain path goes GONE at
			// once.
			overlayTimer.hideAnimations();
		} else {
			setVisibility(GONE);
		}
		if (displayView != null) {
			displayView.setVisibility(View.VISIBLE);
		}
	}

	protected void resetAutoHide(MotionEvent event) {
		// While a finger is down, pending hides and animations are cancelled. On release a single
		// 3 s countdown restarts during playback. Removing the callback first keeps posts from stacking.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// ACTION_MOVE and ACTION_CANCEL change nothing here, so a cancelled gesture leaves no
			// new hide scheduled.
			overlayTimer.cancelAnimations();
			removeCallbacks(hideRunnable);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			removeCallbacks(hideRunnable);
			if (AudioController.getInstance().isPlaying()) {
				postDelayed(hideRunnable, 3000);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// This runs before the children see the event, so touches on any control still reset the
		// timer.
		resetAutoHide(event);
		return super.dispatchTouchEvent(event);
	}

	public boolean isRotationLocked() {
		// This reports the controller's control lock, not the system rotation setting.
		return controller.isLocked();
	}

	public void applyThemeColor(Theme theme) {
		ThemeManager.getInstance().applyTheme(this, new ThemeListener() {
			@Override
			public boolean applyTheme(Theme theme, Object object, View view) {
				// Only the view tagged "playSeekBar" is restyled. It gets a translucent white
				// track with theme-coloured progress and thumb, and 4 dp corners.
				if ("playSeekBar".equals(object)) {
					int color = theme.getThemeColor();
					int radius = DensityUtils.dp2px(view.getContext(), 4);
					((SeekBar) view).setProgressDrawable(
							DrawableUtils.createProgressDrawable(0x4DFFFFFF, color, radius));
					((SeekBar) view).setThumbOverlayColor(ColorStateList.valueOf(color));
				}
				return false;
			}
		});
	}

	public void cancelHide() {
		// Cancels only the pending auto-hide. Visibility and running animations are left as they
		// are.
		if (hideRunnable != null) {
			removeCallbacks(hideRunnable);
		}
	}

	public View getBottomView() {
		return bottomView;
	}

	public View getLeftView() {
		return leftView;
	}

	public MediaItem getMediaItem() {
		return mediaItem;
	}

	public View getRightView() {
		return rightView;
	}

	public View getTopView() {
		return topView;
	}

	public void setAspectRatio(int index,boolean tip) {
		if (scaleView != null) {
			// The index must be within 0..7 to match both arrays. With tip set, the ratio name is
			// also shown through the controller.
			scaleView.setImageResource(ratioIcons[index]);
			if(tip) {
				controller.showZoomText(activity.getString(ratioNames[index]));
			}
		}

	}

	public void showOverlay(boolean animation) {
		// Visibility is switched, and animated, only when the overlay is not already visible.
		// Repeated calls just restart the hide timer.
		if (getVisibility() != VISIBLE) {
			setVisibility(VISIBLE);
			if (animation) {
				overlayTimer.showAnimations();
			}
		}
		overlayTimer.cancelAnimations();
		removeCallbacks(hideRunnable);
		// A paused player keeps the overlay up indefinitely.
		if (AudioController.getInstance().isPlaying()) {
			postDelayed(hideRunnable, 3000);
		}
		if (displayView != null) {
			displayView.setVisibility(View.GONE);
		}
	}

	public void updateTimingCountdown(){
		timingParent.setVisibility(View.VISIBLE);
		// The text shows time left in the current item. For example, 600000 ms minus 150000 ms
		// shows 450000 ms formatted.
		timingText.setText(FormatUtils.formatDuration(AudioController.getInstance().getCurrentMediaItem().getDuration() -
				AudioController.getInstance().getPlayerPosition()));
	}

	public void setTimingState(int state,long millis){
		// Only state 1 shows the timing row. The millis value is cast to int before formatting.
		timingParent.setVisibility(state == 1 ? VISIBLE : GONE);
		timingText.setText(FormatUtils.formatDuration((int) millis));
	}

	void toggleOverlay() {
		if (getVisibility() != VISIBLE) {
			// When controls are not locked, showing the overlay releases the rotation setting and
			// hiding it re-locks it. When locked, the setting is left alone.
			if (!isRotationLocked()) {
				VideoSettings.setRotationLocked(activity, false);
			}
			showOverlay(true);
		} else {
			if (!isRotationLocked()) {
				VideoSettings.setRotationLocked(activity, true);
			}
			hideOverlay(true);
		}
	}

	public void forwardCustomEvent(MotionEvent event, float keyCodeId) {
		seekBar.handleCustomEvent(event, keyCodeId);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The current player state is replayed through the event handlers before registering, so
		// the controls are correct without waiting for the next event. The overlay then starts
		// hidden.
		onMediaPrepared(
				VideoPreparedEvent.create(AudioController.getInstance().getCurrentMediaItem(), AudioController.getInstance().isPrepared()));
		onMusicProgressChanged(VideoProgressEvent.of(AudioController.getInstance().getPlayerPosition()));
		onMusicStateChanged(VideoStateEvent.create(AudioController.getInstance().isPlaying()));
		onConfigurationChanged(getResources().getConfiguration());
		onVolumeChanged(VolumeLevel.create(PlayerEngine.getInstance().getVolume()));
		onSpeedChanged(VideoSpeedEvent.create(AudioController.getInstance().getPlaybackSpeed()));
		EventBus.getDefault().register(this);
		hideOverlay(false);
	}

	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_overlay_back:
			activity.finish();
			break;
		case R.id.video_overlay_previous:
			// Throttled by ClickGuard. A queue of one or fewer items only shows a toast.
			if (!ClickGuard.isClickAllowed()) {
				break;
			}
			if (AudioController.getInstance().getQueueSize() <= 1) {
				ToastUtils.show(activity, R.string.video_player_previous_no_more_tips);
				break;
			}
			AudioController.getInstance().playPrevious();
			break;
		case R.id.video_overlay_play:
			// Pausing cancels the auto-hide, so the controls stay visible. Resuming schedules the
			// hide in 3 s.
			if (AudioController.getInstance().isPlaying()) {
				AudioController.getInstance().pausePlayback();
				removeCallbacks(hideRunnable);
				activity.onTapPause();
			} else {
				AudioController.getInstance().togglePlayPause();
				postDelayed(hideRunnable, 3000);
			}
			break;
		case R.id.video_overlay_setting:
			hideOverlay(true);
			activity.showFragment(new PlayerMenuFragment(), true);
			break;
		case R.id.video_overlay_next:
			if (!ClickGuard.isClickAllowed()) {
				break;
			}
			if (AudioController.getInstance().getQueueSize() <= 1) {
				ToastUtils.show(activity, R.string.video_player_next_no_more_tips);
				break;
			}
			AudioController.getInstance().playNext();
			break;
		case R.id.video_overlay_unlocked:
			// The unlocked button engages the lock. The locked button releases it without touching
			// the rotation setting.
			controller.setLocked(true, true);
			VideoSettings.setRotationLocked(activity, true);
			break;
		case R.id.video_overlay_locked:
			controller.setLocked(false, true);
			break;
		case R.id.video_overlay_scale: {
			// Steps to the next ratio and wraps around: index 7 gives 8, which is not below 8, so
			// it goes back to 0.
			int nextIndex = activity.getAspectRatioIndex() + 1;
			activity.applyAspectRatio(nextIndex < ratioIcons.length ? nextIndex : 0, true, true);
			break;
		}
		case R.id.video_overlay_queue:
			controller.showSubtitlePanel();
			break;
		case R.id.video_overlay_volume:
			// The selected state doubles as the mute flag. onVolumeChanged also sets it whenever
			// the volume level is 0.
			v.setSelected(!v.isSelected());
			PlayerEngine.getInstance().setMuted(v.isSelected());
			break;
		case R.id.video_overlay_rotate:
			// Cycles the saved mode 0 → 2 → 1 → 0: free sensor goes to landscape, landscape to
			// portrait, portrait back to free sensor. Any other saved value does nothing.
			switch (VideoPrefs.getInstance().getScreenOrientation()) {
			case 0:
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				VideoPrefs.getInstance().setScreenOrientation(2);
				rotateView.setImageResource(R.drawable.video_ic_player_screen_landscape);
				ToastUtils.show(activity, R.string.video_settings_screen_orientation_case3);
				break;
			case 1:
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
				VideoPrefs.getInstance().setScreenOrientation(0);
				rotateView.setImageResource(R.drawable.video_ic_player_screen_rotate);
				ToastUtils.show(activity, R.string.video_settings_screen_orientation_case1);
				break;
			case 2:
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				VideoPrefs.getInstance().setScreenOrientation(1);
				rotateView.setImageResource(R.drawable.video_ic_player_screen_portrait);
				ToastUtils.show(activity, R.string.video_settings_screen_orientation_case2);
				break;
			}
			break;
		case R.id.video_overlay_float:
			// Playback that stopped on an error cannot float. Otherwise a missing overlay
			// permission opens the permission dialog instead.
			if(AudioController.getInstance().isErrorStop()){
				ToastUtils.show(activity, R.string.video_unsupport_media_file);
			}else {
				if (FloatWindowPermission.hasOverlayPermission(activity)) {
					AudioController.getInstance().showVideoFloating();
				} else {
					FloatWindowPermission.showOverlayPermissionDialog(activity, true);
				}
			}
			break;
		case R.id.video_overlay_capture:
			controller.takeScreenshot(mediaItem);
			break;
		case R.id.video_overlay_speed:
			controller.showAudioPanel();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// Rewind and fast-forward are hidden in portrait. A null configuration counts as
		// landscape.
		boolean portrait = config != null && config.orientation == Configuration.ORIENTATION_PORTRAIT;
		int visibility = portrait ? View.GONE : View.VISIBLE;
		rewindView.setVisibility(visibility);
		fastForwardView.setVisibility(visibility);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pairs with the register call in onAttachedToWindow.
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onMediaItemChange(VideoChangedEvent event) {
		controller.onDestroy();
	}

	@Subscribe
	public void onMediaPrepared(VideoPreparedEvent event) {
		mediaItem = event.getMediaItem();
		// While loading, the seek range and total time keep their previous values. The title is
		// updated in both cases.
		if (!event.isLoading()) {
			seekBar.setMax(mediaItem.getDuration());
			maxTimeView.setText(FormatUtils.formatDuration(event.getMediaItem().getDuration()));
		}
		titleView.setText(MediaSetUtils.getDisplayName(mediaItem));
	}

	@Subscribe
	public void onMusicProgressChanged(VideoProgressEvent event) {
		// Skipped while the seek bar is pressed, so player updates do not pull the thumb away from
		// the user's finger.
		if (!seekBar.isPressed()) {
			seekBar.setProgress(event.getProgress());
		}
	}

	@Subscribe
	public void onMusicStateChanged(VideoStateEvent event) {
		playView.setSelected(event.isPlaying());
	}
	@Subscribe
	public void onSpeedChanged(VideoSpeedEvent event) {
		// The speed value is shown with an "X" appended.
		speedView.setText(event.getSpeed() + "X");
	}

	@Subscribe
	public void onVolumeChanged(VolumeLevel event) {
		volumeView.setSelected(event.getLevel() == 0);
	}

	/**
	 * Must be set before any seek, lock or panel action, since those calls dereference the
	 * controller.
	 */
	public void setController(VideoPlayController controller) {
		this.controller = controller;
	}

	public void setDisplayView(VideoDisplayView videoView) {
		this.displayView = videoView;
	}

	@SuppressLint("SourceLockedOrientationActivity")
	public void setLocked(boolean isLocked) {
		// When locked, only the lock button remains. The four edge panels are hidden and pending
		// overlay animations are cleared.
		lockedView.setVisibility(isLocked ? VISIBLE : GONE);
		overlayTimer.clearAnimations();
		topView.setVisibility(isLocked ? GONE : VISIBLE);
		rightView.setVisibility(isLocked ? GONE : VISIBLE);
		leftView.setVisibility(isLocked ? GONE : VISIBLE);
		bottomView.setVisibility(isLocked ? GONE : VISIBLE);
		// The screen orientation is pinned or released only when the saved mode is 0 (sensor
		// rotation). Fixed modes keep their own orientation.
		if (VideoPrefs.getInstance().getScreenOrientation() != 0) {
			return;
		}
		if (isLocked) {
			// SCREEN_ORIENTATION_LOCKED exists only from API 18. Below that, the current side is
			// kept explicitly, and a requested reverse orientation is preserved.
			if (Build.VERSION.SDK_INT < 18) {
				if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
					if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
						return;
					} else
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					return;
				} else if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					return;
				} else {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			} else {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
				return;
			}
		} else {
			// Unlocking returns orientation to the sensor.
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}
}
