package com.lb.library;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares the app through the system share sheet.
 */
public class ShareUtils {

    /**
     * Opens an ACTION_SEND chooser with the app's name as subject and the name followed by the
     * app's store link as text.
     */
    public static void shareApp(Activity activity) {
        String appName = String.valueOf(activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.putExtra(Intent.EXTRA_TEXT, appName + "\n" + MarketUtils.getWebUrl(activity.getPackageName()));
        try {
            activity.startActivity(Intent.createChooser(intent, appName));
        } catch (Exception e) {
            Logger.error("ShareUtils", e);
        }
    }
}
