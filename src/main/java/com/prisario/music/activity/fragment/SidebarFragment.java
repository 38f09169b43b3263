/*
 * Runs the navigation drawer menu. It wires each menu row to an action and keeps the play-mode
 * row, sleep-timer label, gift badge and hidden-folders row in step with app state. onViewCreated
 * registers the fragment with SleepTimer, AppWallManager and, when the host is MainActivity, the
 * DrawerLayout, and seeds each display from current state. onDestroyView removes all three
 * registrations before the view goes away. applyTheme picks the drawer background drawable
 * according to the theme type.
 */
package com.prisario.music.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.AppWallSidebarAnimLayout;
import com.prisario.music.activity.ActivityDriveMode;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivitySleep;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.ActivityWidget;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.SettingActivity;
import com.prisario.music.activity.base.BaseFragment2;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.SleepTimer;
import com.prisario.music.service.MediaScanService;
import com.prisario.video.activity.VideoMainActivity;
import com.lb.library.AndroidUtil;
import com.lb.library.MainHandler;
import com.lb.library.TimeUtils;
import com.lb.library.ViewUtils;

import app.common.music.model.action.SleepStopAction;
import app.common.music.model.event.HiddenFoldersChangedEvent;
import app.player.mode.PlayMode;
import app.player.mode.PlayModes;
import app.theme.DarkColorTheme;
import app.theme.GradientColorTheme;
import app.theme.PictureColorTheme;
import app.music.util.AdHelper;
import app.music.util.MusicPreferences;
import app.core.skin.theme.Theme;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class SidebarFragment extends BaseFragment2 implements View.OnClickListener, SleepTimer.SleepListener,
		AppWallManager.GiftListener, DrawerLayout.DrawerListener {
	private TextView sleepTimeView;
	private ImageView modeIcon;
	private TextView modeText;
	private TextView giftCountView;
	private AppWallSidebarAnimLayout giftWall;
	/**
	 * Stays null when the host is not MainActivity, which is why onDestroyView checks it before
	 * removing the listener.
	 */
	private DrawerLayout drawerLayout;

	@Override
	public void onPlayModeChanged() {
		PlayMode playMode = AudioController.getInstance().getAudioMode();
		modeIcon.setImageResource(PlayModes.getModeIcon(playMode));
		modeText.setText(PlayModes.getModeTitle(null, playMode));
	}

	@Override
	public void refreshGift() {
		if (giftCountView != null) {
			int count = AppWallManager.getInstance().getGiftCount();
			// A zero count hides the badge with INVISIBLE, so it keeps its layout space.
			giftCountView.setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
			giftCountView.setText(String.valueOf(count));
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_more;
	}

	@Override
	public void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
		final FrameLayout banner = view.findViewById(R.id.sliding_menu_info_view);
		// Waits for the first layout so the banner's width is known, then removes itself so the
		// new params do not retrigger it.
		banner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				banner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				int width = banner.getWidth();
				// Gives the banner a 16:9 shape using integer division. For example, a width of
				// 320 gives a height of 180.
				int height = width * 9 / 16;
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
				banner.setLayoutParams(layoutParams);
			}
		});
		giftWall = view.findViewById(R.id.sliding_gift_wall);
		if (activity instanceof MainActivity) {
			drawerLayout = ((MainActivity) activity).getDrawerLayout();
			// Drawer callbacks are used only to start the gift wall animation when the drawer
			// opens.
			drawerLayout.addDrawerListener(this);
		}
		view.findViewById(R.id.sliding_menu_library).setOnClickListener(this);
		view.findViewById(R.id.sliding_menu_playlist).setOnClickListener(this);
		view.findViewById(R.id.sliding_menu_video).setOnClickListener(this);
		view.findViewById(R.id.sliding_menu_equalizer).setOnClickListener(this);
		view.findViewById(R.id.sliding_menu_mode).setOnClickListener(this);
		view.findViewById(R.id.sliding_menu_theme).setOnClickListener(this);
		view.findViewById(R.id.slidingmenu_widget).setOnClickListener(this);
		view.findViewById(R.id.sliding_menu_sleep).setOnClickListener(this);
		view.findViewById(R.id.sliding_menu_scan).setOnClickListener(this);
		view.findViewById(R.id.slidingmenu_drive).setOnClickListener(this);
		view.findViewById(R.id.slidingmenu_hidden_folders).setOnClickListener(this);
		view.findViewById(R.id.slidingmenu_gift).setOnClickListener(this);
		view.findViewById(R.id.slidingmenu_setting).setOnClickListener(this);
		view.findViewById(R.id.slidingmenu_quit).setOnClickListener(this);
		sleepTimeView = view.findViewById(R.id.sliding_menu_sleep_surplus_time);
		modeIcon = view.findViewById(R.id.sliding_menu_mode_image);
		modeText = view.findViewById(R.id.sliding_menu_mode_text);
		giftCountView = view.findViewById(R.id.slidingmenu_gift_count);
		onPlayModeChanged();
		SleepTimer.getInstance().addListener(this);
		// Seeds the label from the timer's current state rather than waiting for the next
		// callback.
		onStateChanged(SleepTimer.getInstance().getState(), SleepTimer.getInstance().getRemainingMillis());
		refreshGift();
		AppWallManager.getInstance().addListener(this);
		// Defaults to true when the preference is unset. A synthetic event sends startup through
		// the same visibility code as later changes.
		boolean showHidden = MusicPreferences.getInstance().getBoolean("show_hidden_folders", true);
		onEffectChanged(new HiddenFoldersChangedEvent(showHidden));
	}

	@Override
	public void onStateChanged(int state, long remaining) {
		// State 0 shows the formatted remaining time and state 2 clears the label. State 1 shows
		// the stop text when the after-timer operation is 0 and the exit text otherwise. Any other
		// state leaves the label unchanged.
		switch (state) {
			case 0:
				sleepTimeView.setText(TimeUtils.formatDuration(remaining));
				break;
			case 2:
				sleepTimeView.setText("");
				break;
			case 1:
				sleepTimeView.setText(MusicPreferences.getInstance().getAfterTimerOperation() == 0
						? R.string.sleep_end_stop : R.string.sleep_end_exit);
				break;
		}
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		// The gift wall animation restarts on every opening of the drawer.
		giftWall.startAnimation();
	}

	@Override
	public void onDrawerClosed(View drawerView) {
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.slidingmenu_drive:
				ActivityDriveMode.start(activity);
				break;
			case R.id.sliding_menu_library:
				((MainActivity) activity).closeDrawer();
				MainHandler.getInstance().postDelayed(new Runnable() {
					@Override
					public void run() {
						((MainActivity) activity).showFragment(LibraryFragment.newInstance());
					}
				}, 300);
				break;
			case R.id.sliding_menu_playlist:
				((MainActivity) activity).closeDrawer();
				MainHandler.getInstance().postDelayed(new Runnable() {
					@Override
					public void run() {
						((MainActivity) activity).showFragment(PlaylistFragment.newInstance());
					}
				}, 300);
				break;
			case R.id.sliding_menu_video:
				VideoMainActivity.start(activity);
				break;
			case R.id.sliding_menu_equalizer:
				AndroidUtil.start(activity, ActivityEqualizer.class);
				break;
			case R.id.sliding_menu_mode:
				// Advances to whatever mode PlayModes reports as next. The icon and text are
				// refreshed through onPlayModeChanged.
				AudioController.getInstance().setAudioMode(PlayModes.getNextMode());
				break;
			case R.id.sliding_menu_theme:
				AndroidUtil.start(activity, ActivityTheme.class);
				break;
			case R.id.slidingmenu_widget:
				AndroidUtil.start(activity, ActivityWidget.class);
				break;
			case R.id.sliding_menu_sleep:
				// The result returns to the host activity under request code 20.
				activity.startActivityForResult(new Intent(activity, ActivitySleep.class), 20);
				break;
			case R.id.sliding_menu_scan:
				MediaScanService.startScan();
				AndroidUtil.start(activity, ScanMusicActivity.class);
				break;
			case R.id.slidingmenu_hidden_folders:
				// The hidden-folders screen is opened only from the callback passed to AdHelper,
				// after its interstitial step.
				AdHelper.showFeatureInterstitialThen(activity, true, new Runnable() {
					@Override
					public void run() {
						ActivityHiddenFolders.start(activity);
					}
				});
				break;
			case R.id.slidingmenu_gift:
				AppWallManager.getInstance().openGiftWall(activity);
				break;
			case R.id.slidingmenu_setting:
				AndroidUtil.start(activity, SettingActivity.class);
				break;
			case R.id.slidingmenu_quit:
				AdHelper.showSplashAd(activity, new Runnable() {
					@Override
					public void run() {
						// Quitting runs the sleep-stop action inside the splash ad callback rather
						// than directly.
						new SleepStopAction().execute();
					}
				});
				break;
			default:
				break;
		}
	}

	@Override
	public void onDestroyView() {
		// Unregisters from the singletons and the drawer before super, so none of them keeps
		// calling into a fragment whose views are gone.
		AppWallManager.getInstance().removeListener(this);
		SleepTimer.getInstance().removeListener(this);
		if (drawerLayout != null) {
			drawerLayout.removeDrawerListener(this);
		}
		super.onDestroyView();
	}

	@Override
	public boolean applyTheme(Theme theme, Object key, View view) {
		if ("leftBackgroundColor".equals(key)) {
			// Type 99 uses the dark theme's preview drawable, and type 2 uses the picture theme's
			// blurred drawable. Every other type is cast to GradientColorTheme, so any new theme
			// type needs its own branch here.
			if (theme.getType() == 99) {
				((ImageView) view).setImageDrawable(((DarkColorTheme) theme).getPreviewDrawable());
			} else {
				((ImageView) view)
						.setImageDrawable(theme.getType() == 2 ? ((PictureColorTheme) theme).getBlurDrawable()
								: ((GradientColorTheme) theme).getBlurDrawable());
			}
			return true;
		}
		return super.applyTheme(theme, key, view);
	}

	@Override
	public void onEffectChanged(Object event) {
		super.onEffectChanged(event);
		// rootView is checked because the event can arrive when no view exists. The row is hidden
		// when the event reports isHidden as true.
		if (event instanceof HiddenFoldersChangedEvent && rootView != null) {
			ViewUtils.setVisible(rootView.findViewById(R.id.slidingmenu_hidden_folders), !((HiddenFoldersChangedEvent) event).isHidden());
		}
	}
}
