/*
 * Builds an explicit intent for an activity class and hands it on for starting, or finishes the
 * activity it is given.
 */
package com.lb.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens and closes the app's screens.
 */
public class AndroidUtil {

    public static void start(Context context, Class<? extends Activity> activityClass) {
        // The intent names activityClass directly, so the target activity needs no intent filter
        // to be reached.
        IntentUtils.startActivity(context, new Intent(context, activityClass));
    }

    public static void end(Activity activity) {
        activity.finish();
    }
}
