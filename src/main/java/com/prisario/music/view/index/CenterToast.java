/*
 * Shows a message over an activity by adding an inflated view to the activity's content container.
 * show() adds the view once and cancels any pending removal. scheduleHide() posts the removal to
 * run one second later on MainHandler, and each call restarts that delay.
 */
package com.prisario.music.view.index;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lb.library.MainHandler;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class CenterToast {
	/**
	 * Tracks whether toastView is in container, so repeated show() calls never add the same view
	 * twice.
	 */
	private boolean shown = false;
	private View toastView;
	private ViewGroup container;

	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				container.removeView(toastView);
				shown = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public CenterToast(Activity activity) {
		container = activity.findViewById(android.R.id.content);
		toastView = activity.getLayoutInflater().inflate(R.layout.layout_center_toast, null);
	}

	public void scheduleHide() {
		MainHandler.getInstance().removeCallbacks(hideRunnable);
		MainHandler.getInstance().postDelayed(hideRunnable, 1000);
	}

	public void setMessage(String message) {
		TextView textView = toastView.findViewById(android.R.id.message);
		textView.setText(message);
	}

	public void show() {
		MainHandler.getInstance().removeCallbacks(hideRunnable);
		if (!shown) {
			container.addView(toastView);
			shown = true;
		}
	}
}
