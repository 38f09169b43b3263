/*
 * Checks the user's saved pattern or number lock, and returns RESULT_OK on success after disabling
 * ScreenDimGate. Wrong entries raise errorCount. The fifth one starts the singleton
 * CountdownTimer, whose onTick shows the remaining wait and whose onFinished re-enables input and
 * clears the count. If no password or no security answer is stored, it chains setup instead:
 * LockSettingActivity under 1001, then QuestionActivity under 1002. The reset link answers the
 * security question under 1003 and then sets a new lock under 1004.
 */
package com.prisario.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

import app.music.util.ToolbarUtils;
import app.common.CountdownTimer;
import app.common.ScreenDimGate;
import app.video.util.VideoPrefs;
import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class LockVerifyActivity extends VideoBaseActivity implements View.OnClickListener, OnLockListener,
		NumberLockView.OnCompleteListener, CountdownTimer.Listener {
	private TextView tipView;
	private NumberPwdView numberPwdView;
	private NumberLockView numberLockView;
	private PatternLockView patternLockView;
	private boolean isPatternMode;
	private String savedPassword;
	private TranslateAnimation shakeAnimation;

	/**
	 * Consecutive failures since the last onFinished; 5 means the lockout countdown has been
	 * started.
	 */
	private int errorCount;

	private void initShakeAnimation() {
		shakeAnimation = new TranslateAnimation(-3, 3, 0, 0);
		shakeAnimation.setDuration(600);
		shakeAnimation.setRepeatMode(Animation.REVERSE);
		shakeAnimation.setInterpolator(new CycleInterpolator(3f));
		shakeAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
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
				if (isPatternMode) {
					patternLockView.clearPattern();
					// At five failures pattern input stays disabled, because onFinished re-enables
					// it when the countdown ends. Number mode at five only zeroes the dot count
					// through setInputCount(0) instead of calling clear().
					if (errorCount != 5) {
						patternLockView.setInputEnabled(true);
					}

				} else {
					if (errorCount == 5) {
						numberPwdView.setInputCount(0);
					} else {
						numberPwdView.clear();
					}

				}

			}
		});
	}

	public static void start(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, LockVerifyActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onStageChanged(int stage) {
		if (stage < 4) {
			tipView.setText(R.string.video_least_draw_four_point);
			tipView.setTextColor(0xFFFF0000);
			tipView.startAnimation(shakeAnimation);
		}
	}

	@Override
	public void onTick(long value) {

		if (tipView != null) {
			tipView.setTextColor(0xFFFF0000);
			tipView.setText(value > 1 ? getString(R.string.video_retry_second0, String.valueOf(value))
					: getString(R.string.video_retry_second1, String.valueOf(value)));
		}

	}

	@Override
	public void onInputLengthChanged(int length) {
		numberPwdView.setInputCount(length);
	}

	@Override
	public void onPasswordComplete(String password) {
		if (password.equals(savedPassword)) {
			ScreenDimGate.getInstance().setEnabled(false);
			setResult(RESULT_OK);
			AndroidUtil.end(this);
		} else {
			// Example: failures 1 to 3 show video_pwd_not_match_02 with 4, 3 and 2 tries left;
			// failure 4 shows video_pwd_not_match_03 with 1 left. Failure 5 writes no message and
			// starts the countdown, whose ticks fill the tip. The shake runs on every failure.
			errorCount++;
			if (errorCount < 5) {
				tipView.setTextColor(0xFFFF0000);
				if (errorCount == 4) {
					tipView.setText(getString(R.string.video_pwd_not_match_03, String.valueOf(5 - errorCount)));
				} else {
					tipView.setText(getString(R.string.video_pwd_not_match_02, String.valueOf(5 - errorCount)));
				}
			} else {
				CountdownTimer.getInstance().start();
			}
			tipView.startAnimation(shakeAnimation);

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
		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.video_vector_menu_back);
		toolbar.setTitle(R.string.video_private_video);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AndroidUtil.end(LockVerifyActivity.this);
			}
		});
		ToolbarUtils.autoSizeTitle(toolbar);

		findViewById(R.id.reset_password_layout).setOnClickListener(this);
		tipView = (TextView) findViewById(R.id.password_tip_view);
		TextView resetTextView = (TextView) findViewById(R.id.reset_text);
		patternLockView = (PatternLockView) findViewById(R.id.pattern_lock);
		patternLockView.setOnCompleteListener(this);
		numberPwdView = (NumberPwdView) findViewById(R.id.number_lock_pwd_view);
		numberLockView = (NumberLockView) findViewById(R.id.number_lock_view);
		numberPwdView.setLockView(numberLockView);
		numberLockView.setOnCompleteListener(this);
		initShakeAnimation();

		// The stored lock type decides which password is compared against; a security answer must
		// also exist.
		isPatternMode = VideoPrefs.getInstance().isSafeLockType();
		String question = VideoPrefs.getInstance().getSecurityAnswer();
		savedPassword = isPatternMode ? VideoPrefs.getInstance().getSafePatternPassword() : VideoPrefs.getInstance()
				.getSafeNumberPassword();

		// Without a stored password or answer, setup starts and initView returns before the
		// countdown listener is registered.
		if (TextUtils.isEmpty(savedPassword) || TextUtils.isEmpty(question)) {
			LockSettingActivity.start(this, 0, 1001);
			return;
		}

		if (isPatternMode) {
			tipView.setText(R.string.video_lock_check_pattern);
			resetTextView.setText(R.string.video_pattern_reset_pwd);
			patternLockView.setVisibility(View.VISIBLE);
			numberPwdView.setVisibility(View.INVISIBLE);
			numberLockView.setVisibility(View.INVISIBLE);
		} else {
			tipView.setText(R.string.video_lock_check_password);
			resetTextView.setText(R.string.video_number_reset_pwd);
			patternLockView.setVisibility(View.INVISIBLE);
			numberPwdView.setVisibility(View.VISIBLE);
			numberLockView.setVisibility(View.VISIBLE);
		}
		tipView.setText("");

		// Registering lets a countdown started by an earlier instance keep showing here. If it is
		// still running, input stays blocked; otherwise onFinished puts the screen into its ready
		// state.
		CountdownTimer.getInstance().addListener(this);
		if (CountdownTimer.getInstance().isRunning()) {
			if (isPatternMode) {
				patternLockView.setInputEnabled(false);
			} else {
				numberLockView.setCanClick(false);
			}

		} else {
			onFinished();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.video_activity_lock_verify;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the lock is set (1001), the question is set (1002). If question setup does not
		// succeed, both passwords are cleared, so the next launch finds no password and repeats
		// setup.
		if (requestCode == 1001) {
			if (resultCode == RESULT_OK) {
				QuestionActivity.start(this, 0, 1002);
			} else {
				AndroidUtil.end(this);
			}
		} else if (requestCode == 1002) {
			if (resultCode != RESULT_OK) {
				VideoPrefs.getInstance().setSafePatternPassword(null);
				VideoPrefs.getInstance().setSafeNumberPassword(null);
			} else {
				ScreenDimGate.getInstance().setEnabled(false);
				setResult(RESULT_OK);
			}
			AndroidUtil.end(this);
		} else if (requestCode == 1003) {
			if (resultCode == RESULT_OK) {
				LockSettingActivity.start(this, 1, 1004);
			}
		} else if (requestCode == 1004) {
			if (resultCode == RESULT_OK) {
				ScreenDimGate.getInstance().setEnabled(false);
				setResult(RESULT_OK);
				AndroidUtil.end(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.reset_password_layout) {
			QuestionActivity.start(this, 1, 1003);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// CountdownTimer is a singleton and keeps its listeners, so this one is removed to stop
		// callbacks into a destroyed activity.
		CountdownTimer.getInstance().removeListener(this);
	}

	@Override
	public void onFinished() {
		errorCount = 0;
		tipView.setTextColor(ThemeManager.getInstance().getCurrentTheme().getTextColor());
		if (isPatternMode) {
			patternLockView.clearPattern();
			patternLockView.setInputEnabled(true);
			tipView.setText(R.string.video_lock_check_pattern);
		} else {
			numberPwdView.clear();
			tipView.setText(R.string.video_lock_check_password);
		}

	}

}
