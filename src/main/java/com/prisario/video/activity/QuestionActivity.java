/*
 * Sets or checks the security question and answer used for lock recovery. With operation type 0 it
 * saves a non-empty question and answer; with type 1 it shows the saved question read-only and
 * compares the typed answer with the stored one. Either success returns RESULT_OK. The question
 * field can be filled from a dropdown built from a string array, whose last item clears the field
 * so a custom question can be typed.
 */
package com.prisario.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.video.activity.base.VideoBaseActivity;
import com.lb.library.AndroidUtil;
import com.lb.library.ToastUtils;
import com.lb.library.DensityUtils;
import com.lb.library.StatusBarUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.ViewUtils;
import com.lb.library.KeyboardUtils;

import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;
import app.core.skin.theme.ThemeListener;
import app.music.util.ToolbarUtils;
import app.video.util.VideoPrefs;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class QuestionActivity extends VideoBaseActivity implements View.OnClickListener {

	private EditText answerEdit;
	private EditText questionEdit;

	/**
	 * Built on first open and then reused; the adapter is created together with it.
	 */
	private PopupWindow questionPopup;
	private ArrayAdapter<String> questionAdapter;

	private String[] questions;

	/**
	 * 操作类型 1为验证
	 */
	private int operationType = 0;


	public static void start(Activity activity, int operationType, int requestCode) {
		Intent intent = new Intent(activity, QuestionActivity.class);
		intent.putExtra("key_operation_type", operationType);
		activity.startActivityForResult(intent, requestCode);
	}

	private void showQuestionPopup() {
		// The keyboard is hidden first so it does not cover the dropdown.
		KeyboardUtils.hideSoftInput(questionEdit, this);
		if (questionPopup == null) {
			ListView listView = new ListView(this);
			questionAdapter = new ArrayAdapter<String>(this, R.layout.video_activity_question_item, questions);
			listView.setAdapter(questionAdapter);
			listView.setDividerHeight(0);
			// Matches the question field's measured width; the focusable flag lets an outside tap
			// dismiss it.
			questionPopup = new PopupWindow(listView, questionEdit.getMeasuredWidth(), WindowManager.LayoutParams.WRAP_CONTENT, true);
			questionPopup.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
			questionPopup.setTouchable(true);
			questionPopup.setOutsideTouchable(true);
			questionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// Every dismissal undoes the 0.8 dimming applied before the popup is shown.
					setWindowAlpha(1f);

				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					questionPopup.dismiss();

					// Every item except the last copies its text in; the last item empties the
					// field, focuses it and opens the keyboard for a custom question.
					if (position != questionAdapter.getCount() - 1) {
						questionEdit.setText(questionAdapter.getItem(position));
					} else {
						questionEdit.setText("");
						questionEdit.requestFocus();
						KeyboardUtils.showSoftInput(questionEdit, QuestionActivity.this);
					}
				}
			});

		}
		setWindowAlpha(0.8f);
		questionPopup.showAsDropDown(questionEdit);
	}

	public void onSubmit() {
		// Both values are trimmed here, and setup stores them trimmed, so surrounding spaces never
		// matter. The comparison is case-sensitive: a stored "Paris" rejects "paris".
		String question = questionEdit.getText().toString().trim();
		String answer = answerEdit.getText().toString().trim();
		if (operationType == 1) {
			String realAnswer = VideoPrefs.getInstance().getSecurityAnswer();
			if (TextUtils.isEmpty(answer)) {
				ToastUtils.show(this, R.string.video_input_error);
				return;
			} else {
				if (!answer.equals(realAnswer)) {
					ToastUtils.show(this, R.string.video_secrecy_failed);
					return;
				}
			}
		} else if (operationType == 0) {
			// Setup needs both fields non-empty before anything is saved.
			if (TextUtils.isEmpty(question)) {
				ToastUtils.show(this, R.string.video_input_error);
				return;
			} else if (TextUtils.isEmpty(answer)) {
				ToastUtils.show(this, R.string.video_input_error);
				return;
			} else {
				ToastUtils.show(this, R.string.video_secrecy_successed);
				VideoPrefs.getInstance().setSecurityQuestion(question);
				VideoPrefs.getInstance().setSecurityAnswer(answer);
			}
		} else {
			return;
		}
		setResult(RESULT_OK);
		AndroidUtil.end(this);
	}

	/**
	 * Changes the alpha of the whole activity window, not just the popup.
	 */
	public void setWindowAlpha(float alpha) {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.alpha = alpha;
		window.setAttributes(params);
	}

	@Override
	public void applyTheme(Theme theme) {
		super.applyTheme(theme);
		ThemeManager.getInstance().applyTheme(getContentView(), new ThemeListener() {
			@Override
			public boolean applyTheme(Theme theme, Object o, View v) {
				// Handles views whose theme object equals "Button". A Button gets a 1 dp stroke in
				// the theme colour over the background colour. Returning true marks the view as
				// handled; false leaves other views to default theming.
				if ("Button".equals(o)) {
					if (v instanceof Button) {
						ViewUtils.setBackground(v, DrawableUtils.createStrokeDrawable(DensityUtils.dp2px(v.getContext(), 1), DensityUtils.dp2px(v.getContext(), 1), theme.getThemeColor(), theme.getBackgroundColor()));
						((Button) v).setTextColor(theme.getTextColor());
						((Button) v).setTextColor(theme.getThemeColor());
					}
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void initView(View rootView, Bundle savedInstanceState) {
		StatusBarUtils.applyStatusBarHeight(findViewById(R.id.status_bar_space));
		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.video_vector_menu_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AndroidUtil.end(QuestionActivity.this);
			}
		});
		ToolbarUtils.autoSizeTitle(toolbar);
		// No extra means type 0, setup.
		if (getIntent() != null) {
			operationType = getIntent().getIntExtra("key_operation_type", 0);
		}

		questions = getResources().getStringArray(R.array.video_secrecy_question_array);
		FrameLayout questionMore = (FrameLayout) findViewById(R.id.question_more);
		questionMore.setOnClickListener(this);

		findViewById(R.id.btnOk).setOnClickListener(this);

		TextView secrecyTextView = (TextView) findViewById(R.id.secrecy_text);
		questionEdit = (EditText) findViewById(R.id.question_edit);
		answerEdit = (EditText) findViewById(R.id.answer_edit);
		// In verification the saved question is shown but cannot be edited, and the question
		// picker is hidden.
		if (operationType == 1) {
			toolbar.setTitle(R.string.video_secrecy_verify);
			secrecyTextView.setText(R.string.video_secrecy_tip_1);
			questionEdit.setText(VideoPrefs.getInstance()
					.getSecurityQuestion());
			questionEdit.setEnabled(false);
			questionEdit.setFocusable(false);
			questionMore.setVisibility(View.GONE);
		} else {
			toolbar.setTitle(R.string.video_secrecy_setting);
			// Setup prefills the field with a default question string, which the user can
			// overwrite or replace from the picker.
			questionEdit.setText(R.string.video_secrecy_0);
			secrecyTextView.setText(R.string.video_secrecy_tip_0);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.video_activity_question;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.question_more) {
			showQuestionPopup();
		} else if (id == R.id.btnOk) {
			onSubmit();
		}
	}

}
