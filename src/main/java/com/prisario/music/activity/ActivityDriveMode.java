/*
 * Full-screen drive mode player. It shows the title, artist, elapsed and total time, progress,
 * play mode and favourite state of the song that AudioController reports, and sends every button
 * press back to AudioController. start opens the reminder screen first while the warning
 * preference is on. initView wires the clicks, optionally hides forward and backward and enlarges
 * the other controls, then seeds the views through the same handlers that receive later player
 * updates. currentMusic is kept so that the favourite button and the progress reset can check the
 * song.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.SeekBar;
import com.lb.library.AndroidUtil;
import com.lb.library.ColorUtils;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.ObjectUtils;
import com.lb.library.TimeUtils;
import com.lb.library.ToastUtils;
import com.lb.library.ViewUtils;

import app.player.mode.PlayModes;
import app.music.util.MusicPreferences;
import app.music.util.MusicUtils;
import app.core.skin.theme.Theme;

import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * 驾驶模式
 */
public class ActivityDriveMode extends BaseActivity implements View.OnClickListener, SeekBar.SeekBarListener {


	private TextView titleView;
	private TextView artistView;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private ImageView playPauseView;
	private ImageView modeView;
	private ImageView favoriteView;
	private SeekBar progressBar;
	private Music currentMusic;

	public static void start(Context context) {
		// While isDriveWarning is true the reminder opens instead; confirming there clears the
		// flag and opens this screen, so later calls come straight here.
		Class<? extends android.app.Activity> clazz = MusicPreferences.getInstance().isDriveWarning() ? ActivityDriveRemind.class : ActivityDriveMode.class;
		AndroidUtil.start(context, clazz);
	}

	/************************************************************
	 * initView start
	 **********************************************************/

	@Override
	protected void initView(View view, Bundle bundle) {
		titleView = view.findViewById(R.id.drive_mode_title);
		artistView = view.findViewById(R.id.drive_mode_artist);
		playPauseView = view.findViewById(R.id.drive_mode_play_pause);
		modeView = view.findViewById(R.id.drive_mode);
		favoriteView = view.findViewById(R.id.drive_mode_favorite);
		view.findViewById(R.id.drive_mode_close).setOnClickListener(this);
		view.findViewById(R.id.drive_mode_queue).setOnClickListener(this);
		View prevView = view.findViewById(R.id.drive_mode_previous);
		prevView.setOnClickListener(this);
		View nextView = view.findViewById(R.id.drive_mode_next);
		nextView.setOnClickListener(this);
		playPauseView.setOnClickListener(this);
		modeView.setOnClickListener(this);
		favoriteView.setOnClickListener(this);
		progressBar = (SeekBar) view.findViewById(R.id.drive_mode_progress_sk);
		progressBar.setOnSeekBarChangeListener(this);
		currentTimeView = (TextView) view.findViewById(R.id.drive_mode_curr_time);
		totalTimeView = (TextView) view.findViewById(R.id.drive_mode_total_time);
		//如果没有显示快进快退，需要缩放按钮
		boolean isShow = MusicPreferences.getInstance().getBoolean("show_forward_backward", false);
		if (isShow) {
			view.findViewById(R.id.drive_mode_forward).setOnClickListener(this);
			view.findViewById(R.id.drive_mode_backward).setOnClickListener(this);
		} else {
			view.findViewById(R.id.drive_mode_forward).setVisibility(View.GONE);
			view.findViewById(R.id.drive_mode_backward).setVisibility(View.GONE);
			// Without seek buttons, previous, play/pause and next become 88 dp squares with 24 dp
			// padding on each side. The tags send previous and next to their own branch of
			// applyTheme.
			int s = 88;
			int p = 24;
			setButtonSize(prevView, s, p, p, p, p);
			setButtonSize(playPauseView, s, p, p, p, p);
			setButtonSize(nextView, s, p, p, p, p);
			prevView.setTag("previousView");
			nextView.setTag("nextView");
		}
		// Seeds the views from AudioController's current state; onMusicChanged runs before
		// onProgressChanged, so the bar's maximum is set before its position.
		onMusicChanged(AudioController.getInstance().getCurrentMusic());
		onPlayStateChanged(AudioController.getInstance().isPlaying());
		onPlayModeChanged();
		onProgressChanged(AudioController.getInstance().getCurrentPosition());
	}

	/**
	 * Converts the dp size and padding to pixels. A view without layout params keeps its size but
	 * still gets the padding.
	 */
	private void setButtonSize(View view, int size, int left, int top, int right, int bottom) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params != null) {
			params.height = params.width = DensityUtils.dp2px(this, size);
			view.setLayoutParams(params);
		}
		view.setPadding(DensityUtils.dp2px(this, left), DensityUtils.dp2px(this, top), DensityUtils.dp2px(this, right), DensityUtils.dp2px(this, bottom));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_drive_mode;
	}

	@Override
	protected boolean initData(Bundle bundle) {
		// Set up before the view is built: the cutout layout and keep-screen-on both apply to this
		// window.
		MusicUtils.setCutoutShortEdges(this);
		MusicUtils.setKeepScreenOn(this, true);
		return super.initData(bundle);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.drive_mode_close:
				onBackPressed();
				break;
			case R.id.drive_mode_queue:
				ActivityMusicQueue.start(this);
				break;
			case R.id.drive_mode_previous:
				AudioController.getInstance().previous();
				break;
			case R.id.drive_mode_next:
				AudioController.getInstance().next();
				break;
			case R.id.drive_mode_play_pause:
				AudioController.getInstance().togglePlayPause();
				break;
			case R.id.drive_mode_forward:
				// Seeks 15000 ms forward relative to the current position; backward uses -15000.
				AudioController.getInstance().seekBy(15000, false);
				break;
			case R.id.drive_mode_backward:
				AudioController.getInstance().seekBy(-15000, false);
				break;
			case R.id.drive_mode:
				// Asks PlayModes for the mode after the current one; the icon changes later, in
				// onPlayModeChanged.
				AudioController.getInstance().setAudioMode(PlayModes.getNextMode());
				break;
			case R.id.drive_mode_favorite:
				// With no song, or a song whose id is -1, a toast is shown and favourite is not
				// toggled.
				if (currentMusic == null || currentMusic.getId() == -1) {
					ToastUtils.show(this, R.string.list_is_empty);
					return;
				}
				AudioController.getInstance().toggleFavorite(currentMusic);
				break;
		}
	}

	@Override
	public boolean applyTheme(Theme theme, Object tag, View view) {
		// Only the seekBar branch uses this colour; the other branches read from the theme
		// directly.
		int accentColor = theme.getThemeColor();
		if ("playPauseButton".equals(tag)) {
			ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(theme.getThemeColor(), theme.getPressedColor()));
			return true;
		} else if ("playFavorite".equals(tag)) {
			ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(Color.TRANSPARENT, theme.getPressedColor()));
			ImageView imageView = (ImageView) view;
			imageView.setImageDrawable(ColorUtils.createStateDrawable(this, new int[]{R.drawable.vector_favourite_default_drive, R.drawable.vector_favourite_select_drive}));
			// The tint state list pairs white for the default state with a fixed colour for the
			// selected state, matching the two drawables above.
			ImageViewCompat.setImageTintList(imageView, ColorUtils.createColorStateList(Color.WHITE, 0xFFFF5A5A));
			return true;
		} else if ("seekBar".equals(tag)) {
			int width = DensityUtils.dp2px(this, 8.0F);
			SeekBar seekBar = (SeekBar) view;
			// The track is 8 dp thick, with a translucent white background and the theme colour
			// for progress.
			seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(0x33FFFFFF, accentColor, width));
			seekBar.setThumbColor(accentColor);
			return true;
		} else if ("controlButton".equals(tag)) {
			ImageView button = (ImageView) view;
			ImageViewCompat.setImageTintList(button, ColorStateList.valueOf(theme.getTextColor()));
			ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(Color.TRANSPARENT, theme.getPressedColor()));
			return true;
		} else if ("previousView".equals(tag) || "nextView".equals(tag)) {
			// The drive screen's background is always near black, so the pressed overlay is light.
			int color = 0x1AFFFFFF;
			ImageView button = (ImageView) view;
			ImageViewCompat.setImageTintList(button, ColorStateList.valueOf(theme.getTextColor()));
			ViewUtils.setBackground(button, DrawableUtils.createRippleDrawable(color, theme.getPressedColor()));
			return true;
		}
		// Tags not listed here get no theming from this screen.
		return false;
	}

	@Override
	public void onPlayModeChanged() {
		modeView.setImageResource(PlayModes.getModeIcon(AudioController.getInstance().getAudioMode()));
	}

	@Override
	public void onPlayStateChanged(boolean playing) {
		playPauseView.setSelected(playing);
	}

	@Override
	public void onProgressChanged(int current) {
		currentTimeView.setText(TimeUtils.formatDuration(current));
		// While the bar is pressed its position is not moved, so a user's drag is not overwritten,
		// but the time label keeps updating.
		if (!progressBar.isPressed()) {
			progressBar.setProgress(current);
		}
	}

	@Override
	public void onMusicChanged(Music music) {
		super.onMusicChanged(music);
		// Compared before currentMusic is replaced. Progress and elapsed time reset only when the
		// song differs, so a repeat report of the same song keeps the current position.
		boolean isEqualed = ObjectUtils.equals(currentMusic, music);
		this.currentMusic = music;
		titleView.setText(music.getTitle());
		artistView.setText(music.getArtist());
		favoriteView.setSelected(music.isFavorite());
		if (!isEqualed){
			progressBar.setProgress(0);
			currentTimeView.setText(TimeUtils.formatDuration(0L));
		}
		totalTimeView.setText(TimeUtils.formatDuration(music.getDuration()));
		// The duration is cast to int for the bar's maximum. Seeking is disabled for a song whose
		// id is -1.
		progressBar.setMax((int) music.getDuration());
		progressBar.setEnabled(music.getId() != -1);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only changes marked as coming from the user seek the player, so each drag step seeks
		// right away, and positions set by this screen do not.
		if (fromUser) {
			AudioController.getInstance().seekTo(progress, false);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

}
