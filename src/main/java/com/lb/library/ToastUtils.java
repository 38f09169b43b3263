/*
 * Shows toasts from any thread by running the show on the main thread. There the single shared
 * current toast is cancelled before a new one replaces it.
 */
package com.lb.library;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows toasts from any thread; a new toast replaces the one still showing.
 */
public class ToastUtils {

    /**
     * Read and written only inside the runnable run on the main thread, so no locking is needed.
     */
    private static Toast current;

    public static void show(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId, int duration) {
        show(context, context.getString(resId), duration);
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    public static void show(Context context, final CharSequence text, final int duration) {
        // The application context keeps a posted toast from holding an activity. The fallback
        // covers a context with no application context.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        MainHandler.getInstance().runOnMain(new Runnable() {
            @Override
            public void run() {
                if (current != null) {
                    current.cancel();
                }
                current = Toast.makeText(appContext, text, duration);
                current.show();
            }
        });
    }
}
