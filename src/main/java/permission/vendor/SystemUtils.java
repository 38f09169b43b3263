package permission.vendor;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lb.library.IntentUtils;
import com.lb.library.Logger;

import java.lang.reflect.Method;

/**
 * System helpers for the vendor adapters: reading a system property and starting a vendor
 * settings screen that may not exist on this device.
 */
public class SystemUtils {

    /**
     * The value of a system property such as "ro.miui.ui.version.name", or null when it is unset
     * or can't be read.
     */
    public static String getSystemProperty(String name) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            String value = (String) get.invoke(null, name);
            return TextUtils.isEmpty(value) ? null : value;
        } catch (Throwable e) {
            Logger.error("SystemUtils", e);
            return null;
        }
    }

    /**
     * Starts the screen and answers whether it could be started.
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        return IntentUtils.startActivity(context, intent);
    }
}
