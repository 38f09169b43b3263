package permission.vendor;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import java.lang.reflect.Method;

/**
 * Reads MIUI's own app-op switches. A switch that can't be read counts as allowed, so devices
 * without it are never asked for a permission they don't have.
 */
public class PermissionChecker {

    /** MIUI's app op "start activities while running in the background". */
    private static final int OP_BACKGROUND_START_ACTIVITY = 10021;
    /** MIUI's app op "auto start". */
    private static final int OP_AUTO_START = 10008;

    public static boolean isBackgroundPopupAllowed(Context context) {
        return isOpAllowed(context, OP_BACKGROUND_START_ACTIVITY);
    }

    public static boolean isAutoStartAllowed(Context context) {
        return isOpAllowed(context, OP_AUTO_START);
    }

    private static boolean isOpAllowed(Context context, int op) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (manager == null) {
                return true;
            }
            Method method = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            Object result = method.invoke(manager, op, Process.myUid(), context.getPackageName());
            return !(result instanceof Integer) || (Integer) result == AppOpsManager.MODE_ALLOWED;
        } catch (Throwable e) {
            return true;
        }
    }
}
