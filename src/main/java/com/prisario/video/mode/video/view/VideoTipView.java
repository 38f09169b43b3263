/*
 * Base class for a centred popup tip laid over the activity's container FrameLayout. show2 builds
 * the subclass's view once, gives it a translucent dark rounded background, and adds it when
 * detached. hide removes it again. Subclasses supply the view and may change its size or touch
 * handling.
 */
package com.prisario.video.mode.video.view;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prisario.video.activity.VideoPlayActivity;
import com.lb.library.DensityUtils;
import com.lb.library.ViewUtils;

import app.core.skin.theme.ThemeListener;

public abstract class VideoTipView implements ThemeListener {
	protected VideoPlayActivity activity;

	protected View tipView;

	public VideoTipView(VideoPlayActivity activity) {
		super();
		this.activity = activity;
	}

	protected void attachTipView() {
		FrameLayout container = (FrameLayout) activity.getContainerView();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getTipWidth(), getTipHeight());
		params.gravity = Gravity.CENTER;
		// Adding at childCount puts the tip above every existing child.
		container.addView(tipView, container.getChildCount(), params);
	}

	public void show2() {
		if (tipView == null) {
			tipView = createView();
			// When a subclass opts in, the listener returns true so touches stop at the tip.
			if (consumesTouch()) {
				tipView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// 消耗掉touch事件
						return true;
					}
				});
			}
			ViewUtils.setBackground(tipView, createBackground());
		}
		// Attaching only when there is no parent keeps repeated show2 calls from adding the view
		// twice, which addView rejects.
		if (tipView.getParent() == null) {
			attachTipView();
		}
	}

	protected abstract View createView();

	public void hide() {
		if (isShowing()) {
			((ViewGroup) tipView.getParent()).removeView(tipView);
		}
	}

	protected Drawable createBackground() {
		int radius = DensityUtils.dp2px(activity, 4);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(0x66000000);
		drawable.setCornerRadius(radius);
		return drawable;
	}

	protected int getTipHeight() {
		return ViewGroup.LayoutParams.MATCH_PARENT;
	}

	protected int getTipWidth() {
		return ViewGroup.LayoutParams.MATCH_PARENT;
	}

	protected boolean consumesTouch() {
		return false;
	}

	public boolean isShowing() {
		// True only after creation and while the view is attached to a parent.
		return tipView != null && tipView.getParent() != null;
	}

	public void onPause() {
	}

	public void onResume() {

	}

	public void onConfigChanged(Configuration config) {
	}
}
