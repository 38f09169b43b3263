package com.lb.library;

import android.os.Handler;
import android.os.Looper;

/**
 * The app's one handler on the main thread.
 */
public class MainHandler extends Handler {

    private static final MainHandler instance = new MainHandler();

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static MainHandler getInstance() {
        return instance;
    }

    /**
     * Runs the task at once when called on the main thread, else posts it there.
     */
    public void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            post(task);
        }
    }
}
