package com.lb.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts an activity from any context without crashing when nothing handles the intent.
 */
public class IntentUtils {

    public static boolean startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.error("IntentUtils", e);
            return false;
        }
    }
}
