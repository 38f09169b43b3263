/*
 * Warning shown before drive mode. Cancel just goes back. Confirm turns off the warning
 * preference, closes this screen and opens drive mode, so later starts skip this screen.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.ViewUtils;

import app.music.util.MusicPreferences;
import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class ActivityDriveRemind extends BaseActivity implements View.OnClickListener {

	@Override
	protected void initView(View view, Bundle bundle) {
		TextView cancel = (TextView) view.findViewById(R.id.drive_warning_cancel);
		TextView confirm = (TextView) view.findViewById(R.id.drive_warning_confirm);
		int accentColor = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
		// A 100 dp radius gives pill-shaped buttons: cancel gets an outline in translucent white,
		// and confirm is filled with the theme colour.
		int r = DensityUtils.dp2px(this, 100f);
		int strokeWidth = DensityUtils.dp2px(this, 2f);
		ViewUtils.setBackground(cancel, DrawableUtils.createStrokeDrawable(r, strokeWidth, 0x99ffffff, 0x33ffffff));
		ViewUtils.setBackground(confirm, DrawableUtils.createFilledDrawable(accentColor, 0x33ffffff, r));
		cancel.setTextColor(0x99ffffff);
		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_drive_remind;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.drive_warning_cancel:
				onBackPressed();
				break;
			case R.id.drive_warning_confirm:
				MusicPreferences.getInstance().setDriveWarning(false);
				// Finished before drive mode starts, so going back from drive mode does not return
				// here.
				finish();
				AndroidUtil.start(this, ActivityDriveMode.class);
				break;
		}
	}
}
