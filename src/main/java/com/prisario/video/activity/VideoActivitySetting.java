/*
 * Settings screen for the video lock: pattern or number style, immediate or later locking, and
 * entries that change the security question or the password. State lives in VideoPrefs, where
 * isSafeLockType true means pattern style and lock mode 1 means later. Each click updates the
 * preferences, then refreshIcons mirrors them in the selected state of four icons. Choosing a
 * style that has no password yet starts LockSettingActivity with request 2002 instead of
 * switching. An OK result for that request refreshes the icons.
 */
package com.prisario.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.video.activity.base.VideoBaseActivity;
import com.lb.library.AndroidUtil;
import com.lb.library.StatusBarUtils;

import app.music.util.ToolbarUtils;
import app.common.ScreenDimGate;
import app.video.util.VideoPrefs;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class VideoActivitySetting extends VideoBaseActivity implements OnClickListener {

	private ImageView patternStyleIcon, numberStyleIcon;
	private ImageView immediateLockIcon, laterLockIcon;


	@Override
	protected int getLayoutId() {
		return R.layout.video_activity_settings;
	}

	@Override
	protected void initView(View contentView, Bundle savedInstanceState) {
		StatusBarUtils.applyStatusBarHeight(findViewById(R.id.status_bar_space));
		Toolbar toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.video_vector_menu_back);
		toolbar.setTitle(R.string.video_security_settings);
		toolbar.setNavigationOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AndroidUtil.end(VideoActivitySetting.this);
			}
		});
		ToolbarUtils.autoSizeTitle(toolbar);
		findViewById(R.id.pattern_lock_style_layout).setOnClickListener(this);
		patternStyleIcon = (ImageView) findViewById(R.id.pattern_lock_style_icon);
		findViewById(R.id.number_lock_style_layout).setOnClickListener(this);
		numberStyleIcon = (ImageView) findViewById(R.id.number_lock_style_icon);
		findViewById(R.id.lock_immediately_layout).setOnClickListener(this);
		immediateLockIcon = (ImageView) findViewById(R.id.lock_immediately_icon);
		findViewById(R.id.lock_later_layout).setOnClickListener(this);
		laterLockIcon = (ImageView) findViewById(R.id.lock_later_icon);
		findViewById(R.id.change_security_layout).setOnClickListener(this);
		findViewById(R.id.change_password_layout).setOnClickListener(this);
		refreshIcons();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2002 comes back from LockSettingActivity and 2001 from LockVerifyActivity. A failed or
		// cancelled verification sets result 12305 and ends this screen.
		if (requestCode == 2002) {
			if (resultCode == RESULT_OK) {
				refreshIcons();
			}
		} else if (requestCode == 2001) {
			if (resultCode != RESULT_OK) {
				setResult(12305);
				AndroidUtil.end(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Clicking the style already in use does nothing. Switching to pattern without a stored
		// pattern password opens setup in mode 3 and leaves the style unchanged until that screen
		// returns.
		if (id == R.id.pattern_lock_style_layout) {
			if (VideoPrefs.getInstance().isSafeLockType()) {
				return;
			} else if (TextUtils.isEmpty(VideoPrefs.getInstance().getSafePatternPassword())) {
				LockSettingActivity.start(this, 3, 2002);
				return;
			} else {
				VideoPrefs.getInstance().setSafeLockType(true);
			}
		} else if (id == R.id.number_lock_style_layout) {
			// This mirrors the pattern branch: number setup uses mode 2, and the style flips only
			// when a number password already exists.
			if (VideoPrefs.getInstance().isSafeLockType()) {
				if (TextUtils.isEmpty(VideoPrefs.getInstance().getSafeNumberPassword())) {
					LockSettingActivity.start(this, 2, 2002);
					return;
				} else {
					VideoPrefs.getInstance().setSafeLockType(false);
				}
			} else {
				return;
			}
		} else if (id == R.id.lock_immediately_layout) {
			// Mode 0 is shown as immediate and mode 1 as later, matching the check in
			// refreshIcons.
			VideoPrefs.getInstance().setSafeLockMode(0);
		} else if (id == R.id.lock_later_layout) {
			VideoPrefs.getInstance().setSafeLockMode(1);
		} else if (id == R.id.change_security_layout) {
			QuestionActivity.start(this, 0, 0);
			return;
		} else if (id == R.id.change_password_layout) {
			LockSettingActivity.start(this, 1, 2002);
			return;
		} else {
			// Unknown ids, and every branch that opened another screen, return before
			// refreshIcons.
			return;
		}
		refreshIcons();
	}

	private void refreshIcons() {
		if (VideoPrefs.getInstance().isSafeLockType()) {
			numberStyleIcon.setSelected(false);
			patternStyleIcon.setSelected(true);
		} else {
			numberStyleIcon.setSelected(true);
			patternStyleIcon.setSelected(false);
		}
		// Any mode other than 1 is shown as immediate locking.
		if (VideoPrefs.getInstance().getSafeLockMode() == 1) {
			laterLockIcon.setSelected(true);
			immediateLockIcon.setSelected(false);
		} else {
			laterLockIcon.setSelected(false);
			immediateLockIcon.setSelected(true);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (ScreenDimGate.getInstance().isEnabled()) {
			LockVerifyActivity.start(this, 2001);
		}
	}

	public static void start(Activity context, int requestCode) {
		context.startActivityForResult(new Intent(context, VideoActivitySetting.class), requestCode);
	}

}
