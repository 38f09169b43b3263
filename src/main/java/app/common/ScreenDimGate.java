/*
 * A singleton flag telling whether the screen may dim, with a delayed reset driven by state
 * changes. State 0 turns the flag back on, either at once or, when safe lock mode is 1, after 60
 * seconds. Any other state cancels a pending reset without changing the flag.
 */
package app.common;

import android.os.Handler;

import app.video.util.VideoPrefs;

public class ScreenDimGate {

    private static volatile ScreenDimGate instance;

    private boolean enabled = true;//是否允许屏幕变暗
    private Handler handler;
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            enabled = true;
        }
    };

    private ScreenDimGate() {
        // Uses the looper of the thread that first calls getInstance.
        handler = new Handler();
    }

    public static ScreenDimGate getInstance() {
        synchronized (ScreenDimGate.class) {
            if (instance == null) {
                instance = new ScreenDimGate();
            }
            return instance;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void onStateChanged(int newState) {
        if (newState == 0) {
            if (VideoPrefs.getInstance().getSafeLockMode() == 1) {
                //60秒后恢复为允许
                handler.postDelayed(resetRunnable, 60_000);
            } else {
                enabled = true;
            }
        } else {
            //取消延迟恢复
            handler.removeCallbacks(resetRunnable);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
