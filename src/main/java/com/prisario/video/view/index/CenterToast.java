/*
 * Attaches a text label to the activity's content view and removes it one second after a hide is
 * scheduled. show adds the view and cancels any pending hide, and the shown flag keeps the view
 * from being added twice. scheduleHide restarts the one-second timer, and all timing runs on the
 * shared main handler.
 */
package com.prisario.video.view.index;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lb.library.MainHandler;

import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * 悬浮于屏幕正中的view，用于快速滑动recyclerview时，弹出当前index
 */
public class CenterToast {

    private View toastView;
    private ViewGroup container;
    private boolean shown = false;
    /**
     * If removeView throws, the exception is printed and shown stays true.
     */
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
        container = (ViewGroup) activity.findViewById(android.R.id.content);
        toastView = activity.getLayoutInflater().inflate(R.layout.layout_center_toast, null);
    }

    public void scheduleHide() {
        // Removing the callback first makes repeated calls restart the delay instead of stacking.
        MainHandler.getInstance().removeCallbacks(hideRunnable);
        MainHandler.getInstance().postDelayed(hideRunnable, 1000);
    }

    public void setMessage(String message) {
        ((TextView) toastView.findViewById(android.R.id.message)).setText(message);
    }

    public void setMessageColor(int color) {
        ((TextView) toastView.findViewById(android.R.id.message)).setTextColor(color);
    }

    public void show() {
        MainHandler.getInstance().removeCallbacks(hideRunnable);
        if (!shown) {
            // The theme colour is applied only when the view is attached, so a theme change while
            // it stays visible is not picked up.
            setMessageColor(ThemeManager.getInstance().getCurrentTheme().getThemeColor());
            container.addView(toastView);
            shown = true;
        }
    }

}
