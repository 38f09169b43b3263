/*
 * Chooses one of three scheduler classes by SDK level (24 and up, 21 to 23, below 21), calls
 * cancel on it with the context, and logs any exception instead of passing it on.
 */
package app.music.util;

import android.content.Context;
import android.os.Build;

import com.lb.library.Logger;

import push.scheduler.LegacySdkInitializer;
import push.scheduler.Sdk21Initializer;
import push.scheduler.Sdk24Initializer;

public class PlatformInitializer {

    public static void initPlatform(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                new Sdk24Initializer().cancel(context);
            } else {
                if (Build.VERSION.SDK_INT >= 21) new Sdk21Initializer().cancel(context);
                else new LegacySdkInitializer().cancel(context);
            }
        } catch (Exception e) {
            Logger.error("jdoe", e);
        }
    }
}
