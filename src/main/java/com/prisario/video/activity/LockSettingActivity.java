/*
 * Runs the flow for choosing a pattern or number lock and entering it twice, saving it only when
 * both entries match. initView reads the operation type from the launching intent, picks the
 * starting mode and calls refreshUi. refreshUi resets both lock views and the step counter. Both
 * lock views report finished input to onPasswordComplete. There, step decides whether the entry is
 * stored as the first input or compared with it. A match goes to saveLock, which stores the lock,
 * resets the shared CountdownTimer and returns RESULT_OK to the caller.
 */
package com.prisario.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.video.activity.base.VideoBaseActivity;
import com.prisario.video.mode.lock.OnLockListener;
import com.prisario.video.view.NumberLockView;
import com.prisario.video.view.NumberPwdView;
import com.prisario.video.view.PatternLockView;
import com.lb.library.AndroidUtil;
import com.lb.library.StatusBarUtils;

import app.core.skin.theme.ThemeManager;
import app.common.CountdownTimer;
import app.video.util.VideoPrefs;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class LockSettingActivity extends VideoBaseActivity implements View.OnClickListener, OnLockListener,
		NumberLockView.OnCompleteListener {
	private Toolbar toolbar;
	private TextView tipView;
	private NumberPwdView numberPwdView;
	private NumberLockView numberLockView;
	private PatternLockView patternLockView;
	private View patternStyleLayout;
	private View numberStyleLayout;
	/**
	 * Holds the first entry while the user is asked to repeat it; only written when step is 0.
	 */
	private String firstInput;
	/**
	 * One animation instance shared by the "too few points" path and the mismatch path; its
	 * listener disables and re-enables input around the shake.
	 */
	private TranslateAnimation shakeAnimation;

	/**
	 * 操作类型， 1 - 密码更新
	 */
	private int operationType = 0;

	/**
	 * 0 means waiting for the first entry and 1 means waiting for the confirmation; refreshUi and
	 * a mismatch both set it back to 0.
	 */
	private int step = 0;
	/**
	 * Chooses which lock view is shown and which preference saveLock writes.
	 */
	private boolean isPatternMode = true;

	/**
	 * Only reached after a confirmed match. It writes firstInput under the current mode's key and
	 * records the mode, so a verifier reading the lock type finds the matching password. It also
	 * resets the CountdownTimer that LockVerifyActivity starts after repeated failures.
	 */
	private void saveLock() {
		if (isPatternMode) {
			VideoPrefs.getInstance().setSafePatternPassword(firstInput);

		} else {
			VideoPrefs.getInstance().setSafeNumberPassword(firstInput);
		}
		VideoPrefs.getInstance().setSafeLockType(isPatternMode);
		CountdownTimer.getInstance().reset();
		setResult(Activity.RESULT_OK);
		AndroidUtil.end(this);
	}

	private void initShakeAnimation() {
		// Moves from -3 to +3 px on the x axis only; CycleInterpolator(3f) turns the 600 ms run
		// into three back-and-forth swings.
		shakeAnimation = new TranslateAnimation(-3, 3, 0, 0);
		shakeAnimation.setDuration(600);
		shakeAnimation.setRepeatMode(Animation.REVERSE);
		shakeAnimation.setInterpolator(new CycleInterpolator(3f));
		shakeAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Input is blocked for the length of the shake, so nothing can be entered while
				// the error is shown.
				if (isPatternMode) {
					patternLockView.showError();
					patternLockView.setInputEnabled(false);
				} else {
					numberLockView.showError();
					numberLockView.setCanClick(false);
				}

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Pattern mode clears the drawing and re-enables drawing; number mode only clears
				// the entered dots.
				if (isPatternMode) {
					patternLockView.clearPattern();
					patternLockView.setInputEnabled(true);
				} else {
					numberPwdView.clear();
				}

			}
		});
	}

	/**
	 * The operation type travels as an intent extra; the caller receives RESULT_OK through
	 * onActivityResult under the given request code.
	 */
	public static void start(Activity activity, int operationType, int requestCode) {
		Intent intent = new Intent(activity, LockSettingActivity.class);
		intent.putExtra("key_operation_type", operationType);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onStageChanged(int stage) {
		// A pattern of fewer than four points is rejected here. The tip turns red and shakes, and
		// step is left unchanged, so the user is still on the same entry.
		if (stage < 4) {
			tipView.setText(R.string.video_least_draw_four_point);
			tipView.setTextColor(0xFFFF0000);
			tipView.startAnimation(shakeAnimation);
		}
	}

	/**
	 * Sets step back to 0 and clears both views, so switching mode discards a half-finished first
	 * entry. In each mode the visible style switch is the one leading to the other mode. Types 2
	 * and 3 hide both switches, which keeps the mode fixed.
	 */
	public void refreshUi() {
		step = 0;
		patternLockView.clearPattern();
		patternLockView.setInputEnabled(true);
		numberPwdView.clear();
		tipView.setTextColor(ThemeManager.getInstance().getCurrentTheme().getTextColor());
		if (isPatternMode) {
			tipView.setText(R.string.video_lock_check_pattern);
			patternLockView.setVisibility(View.VISIBLE);
			numberPwdView.setVisibility(View.INVISIBLE);
			numberLockView.setVisibility(View.INVISIBLE);
			patternStyleLayout.setVisibility(View.GONE);
			numberStyleLayout.setVisibility(View.VISIBLE);
		} else {
			tipView.setText(R.string.video_lock_check_password);
			patternLockView.setVisibility(View.INVISIBLE);
			numberPwdView.setVisibility(View.VISIBLE);
			numberLockView.setVisibility(View.VISIBLE);
			patternStyleLayout.setVisibility(View.VISIBLE);
			numberStyleLayout.setVisibility(View.GONE);
		}

		if (operationType == 3 || operationType == 2) {

			patternStyleLayout.setVisibility(View.INVISIBLE);
			numberStyleLayout.setVisibility(View.INVISIBLE);
		}
		if (operationType == 1) { // 密码更新
			toolbar.setTitle(R.string.video_update_password);
		} else {
			toolbar.setTitle(R.string.video_private_video);
		}

	}

	@Override
	public void onInputLengthChanged(int length) {
		numberPwdView.setInputCount(length);
	}

	@Override
	public void onPasswordComplete(String password) {
		// Example: the first entry "1234" is stored and the prompt asks for confirmation. A second
		// "1243" fails the comparison, step returns to 0, and the next entry becomes the new first
		// input.
		if (step == 0) {
			firstInput = password;
			if (isPatternMode) {
				patternLockView.clearPattern();

				tipView.setText(R.string.video_lock_confirm_pattern);
			} else {
				numberPwdView.clear();

				tipView.setText(R.string.video_lock_confirm_password);
			}
			step = 1;
		} else if (step == 1) {
			if (password.equals(firstInput)) {
				if (isPatternMode) {
					patternLockView.clearPattern();

				} else {
					numberPwdView.clear();

				}
				saveLock();

			} else {
				step = 0;
				tipView.setText(isPatternMode ? R.string.video_pattern_not_match : R.string.video_password_not_match);
				tipView.setTextColor(0xFFFF0000);
				tipView.startAnimation(shakeAnimation);
			}
		}

	}

	@Override
	public void onFirstDigit() {
		tipView.setText(isPatternMode ? R.string.video_lock_check_pattern : R.string.video_lock_check_password);
		tipView.setTextColor(ThemeManager.getInstance().getCurrentTheme().getTextColor());
	}

	@Override
	protected void initView(View rootView, Bundle savedInstanceState) {
		StatusBarUtils.applyStatusBarHeight(findViewById(R.id.status_bar_space));
		toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.video_vector_menu_back);
		toolbar.setTitle(R.string.video_private_video);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AndroidUtil.end(LockSettingActivity.this);
			}
		});

		tipView = (TextView) findViewById(R.id.password_tip_view);
		patternLockView = (PatternLockView) findViewById(R.id.pattern_lock);
		patternLockView.setOnCompleteListener(this);
		numberPwdView = (NumberPwdView) findViewById(R.id.number_lock_pwd_view);
		numberLockView = (NumberLockView) findViewById(R.id.number_lock_view);
		numberPwdView.setLockView(numberLockView);
		numberLockView.setOnCompleteListener(this);
		patternStyleLayout = findViewById(R.id.pattern_lock_style_layout);
		numberStyleLayout = findViewById(R.id.number_lock_style_layout);
		patternStyleLayout.setOnClickListener(this);
		numberStyleLayout.setOnClickListener(this);
		initShakeAnimation();

		// A missing extra leaves the type at 0, which is the first-time setup.
		Intent intent = getIntent();
		if (intent != null) {
			operationType = intent.getIntExtra("key_operation_type", 0);
		}

		// Types 0 and 3 force pattern mode, 2 forces number mode, and 1 keeps the saved type. Any
		// other value keeps the field default of pattern.
		if (operationType == 0) { // 第一次设置
			isPatternMode = true;

		} else if (operationType == 1) {
			isPatternMode = VideoPrefs.getInstance().isSafeLockType();

		} else if (operationType == 3) {
			isPatternMode = true;

		} else if (operationType == 2) {
			isPatternMode = false;
		}

		// Must run after isPatternMode is decided, because it lays out the views for that mode.
		refreshUi();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.video_activity_lock_setting;
	}

	@Override
	public void onClick(View v) {
		// Each style switch sets the mode and redraws, which also restarts entry from step 0.
		int id = v.getId();
		if (id == R.id.pattern_lock_style_layout) {
			isPatternMode = true;
			refreshUi();
		} else if (id == R.id.number_lock_style_layout) {
			isPatternMode = false;
			refreshUi();
		}
	}

}
