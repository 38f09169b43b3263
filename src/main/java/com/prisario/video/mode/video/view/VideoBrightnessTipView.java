/*
 * Shows a centred brightness tip with a seek bar and an icon. Each gesture step moves the level
 * and writes it to the activity window's screenBrightness override, which VideoPrefs then saves.
 * Levels are fractions from 0 to 1. When the window has no override, the current level is read
 * from the system brightness setting (0 to 255) and scaled down.
 */
package com.prisario.video.mode.video.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.math.MathUtils;

import com.prisario.music.view.SeekBar;
import com.prisario.video.activity.VideoPlayActivity;
import com.lb.library.DensityUtils;
import com.lb.library.Logger;

import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;
import app.video.util.VideoPrefs;
import com.lb.library.DrawableUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * Brightness tip with a seek bar. Values are 0..1; the window override is applied and saved
 * through VideoPrefs.
 */
public class VideoBrightnessTipView extends VideoTipView {
	/**
	 * 设置屏幕亮度
	 * 
	 * @param activity
	 * @param brightness
	 *                   0~1
	 */
	public static void setScreenBrightness(Activity activity, float brightness) {
		// Sets the window override directly and saves the same value. Unlike setBrightness, a -1
		// argument is not resolved first.
		Window window = activity.getWindow();
		if (window != null) {
			WindowManager.LayoutParams attributes = window.getAttributes();
			if (attributes != null) {
				attributes.screenBrightness = brightness;
				window.setAttributes(attributes);
				VideoPrefs.getInstance().saveBrightness(brightness);
			}
		}
	}

	private TextView tipText;
	private ImageView brightnessIcon;
	private SeekBar brightnessSeekBar;

	public VideoBrightnessTipView(VideoPlayActivity activity) {
		super(activity);
	}

	@Override
	protected void attachTipView() {
		super.attachTipView();
		// Runs after the tip is added to its container, so every fresh show starts from the real
		// level. For example, 0.4 with a seek bar max of 100 gives progress 40.
		brightnessSeekBar.setProgress((int)(getCurrentBrightness() * brightnessSeekBar.getMax()));
	}

	@Override
	public void show2() {
		super.show2();
	}

	@Override
	protected View createView() {
		// Inflated with a null root because the layout params are supplied later by attachTipView.
		View view = (activity.getLayoutInflater().inflate(R.layout.video_player_brightness_tip, null));
		brightnessIcon = view.findViewById(R.id.video_play_tip_image);
		tipText = view.findViewById(R.id.video_play_tip_text);
		brightnessSeekBar = view.findViewById(R.id.video_play_tip_progress);
		// Replaces the layout's progress drawable with a themed one before the view is first
		// shown.
		brightnessSeekBar.setProgressDrawable(createProgressDrawable());
		return view;
	}

	@Override
	public void hide() {
		super.hide();
	}

	@Override
	protected int getTipHeight() {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	@Override
	protected int getTipWidth() {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	@Override
	public boolean applyTheme(Theme theme, Object object, View view) {
		return false;
	}

	/**
	 * 0.5 is the split point: 0.49 shows the low icon and 0.5 shows the high icon.
	 */
	protected int getBrightnessIcon(float brightness) {
		int icon = 0;
		if (brightness < 0.5f) {
			icon = R.drawable.video_ic_player_brightness_low;
		} else {
			icon = R.drawable.video_ic_player_brightness_high;
		}
		return icon;

	}

	protected float getCurrentBrightness() {
		float brightness = -1.0f;
		Window window = activity.getWindow();
		if (window != null) {
			WindowManager.LayoutParams lp = window.getAttributes();
			if (lp != null) {
				// Scales the override to the 0..255 range of the system setting. A window without
				// an override holds -1, which becomes -255 and triggers the fallback below.
				brightness = lp.screenBrightness * 255f;
			}
		}
		if (brightness == -255.0f) {
			try {
				// The default of 1 is returned when the setting is absent. On an exception, the
				// value stays at -255.
				brightness = Settings.System.getInt(activity.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS, 1);
			} catch (Exception e) {
				if (Logger.DEBUG) {
					e.printStackTrace();
				}
			}
		}
		// Only a missing window or missing attributes leave -1 here, and that case is reported as
		// 0.
		if (brightness == -1.0f) {
			brightness = 0;
		}
		return brightness / 255f;
	}

	protected Drawable createProgressDrawable() {
		// The track is translucent white, the progress uses the current theme colour, and the
		// corners are 5 dp.
		int radius = DensityUtils.dp2px(activity, 5);
		return DrawableUtils.createProgressDrawable(0x80FFFFFF, ThemeManager.getInstance().getCurrentTheme().getThemeColor(),
				radius);
	}

	protected void applyBrightness(float offsetPercent, float brightness) {
		Window window = activity.getWindow();
		if (window != null) {
			WindowManager.LayoutParams params = window.getAttributes();
			if (params != null) {
				params.screenBrightness = brightness;
				window.setAttributes(params);
				VideoPrefs.getInstance().saveBrightness(brightness);
			}
		}
	}

	public static float getScreenBrightness(Activity activity) {
		Window window = activity.getWindow();
		float brightness = -1.0f;
		if (window != null) {
			WindowManager.LayoutParams lp = window.getAttributes();
			if (lp != null) {
				brightness = lp.screenBrightness;
			}
		}
		// -1 here means no window override. It falls back to the system setting divided by 255, so
		// 128 becomes about 0.5.
		if (brightness == -1f) {
				try {
					brightness = Settings.System.getInt(
							activity.getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS, 1) / 255f;
				} catch (Exception e) {
					if (Logger.DEBUG) {
						e.printStackTrace();
					}
			}
		}
		if (brightness == -1f) {
			brightness = 0;
		}
		return brightness;
	}

	/**
	 * 设置亮度(0~1);
	 * 
	 * @param activity
	 * @param brightness
	 */
	public void setBrightness(Activity activity, float brightness) {
		// -1 is taken to mean the current screen brightness, so the existing level is saved as the
		// override.
		float f = brightness == -1f ? getScreenBrightness(activity) : brightness;
		setScreenBrightness(activity, f);
	}

	/**
	 * 增加亮度
	 * 
	 * @param percent（正数:增加；负数:减少）
	 */
	public void adjustBrightness(float percent) {
		// show2 must run first: it creates the view, which assigns brightnessSeekBar, and attaches
		// it if it is detached.
		show2();
		// The seek bar's position is the source of truth. With max 100, progress 40 and percent
		// 0.15, merge becomes 0.55 and progress becomes 55.
		float merge = (float)brightnessSeekBar.getProgress() / brightnessSeekBar.getMax() + percent;
		merge = MathUtils.clamp(merge, 0, 1);
		brightnessSeekBar.setProgress((int)(brightnessSeekBar.getMax() * merge));
		// The value is truncated, not rounded, so 0.559 shows as 55%. Exactly 0 shows the "off"
		// text instead of 0%.
		int brightness = (int) (merge * 100);
		String tipShowStr = brightness == 0 ? (activity.getString(R.string.video_cl_brightness) + ":"
				+ activity.getString(R.string.video_off))
				: (activity.getString(R.string.video_cl_brightness) + ":" + brightness + "%");
		// The clamped fraction is applied and saved, not the raw offset.
		applyBrightness(percent, merge);
		tipText.setText(tipShowStr);
		int res = getBrightnessIcon(merge);
		if (res != 0) {
			brightnessIcon.setImageResource(res);
		} else {
			brightnessIcon.setVisibility(View.GONE);
		}
	}

}
