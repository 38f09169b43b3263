/*
 * Adapts permission checks and settings navigation to the system's own permission screens.
 * Background-start and shortcut checks build PermissionInfo results with an intent from
 * createIntent, and settings open through a fixed permission-editor action whose target activity
 * depends on a UI version read from a system property. The shortcut check defers to
 * HomeShortcutManager when auto-start is allowed.
 */
package permission.vendor;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.lb.library.ValueUtils;
import com.lb.library.DeviceUtils;
import com.lb.library.FlagUtils;

public class MiuiPermissionAdapter extends HomeShortcutManager {


    /**
     * Returns -1 when the property is missing or at most one character long, and, through the -1
     * fallback passed to parseInt, when the rest is not a number; "V12" gives 12.
     */
    private int getMiuiVersion() {
        String version = SystemUtils.getSystemProperty("ro.miui.ui.version.name");
        if (version == null || version.length() <= 1) {
            return -1;
        }
        // The property looks like "V9", so the leading letter is skipped
        return ValueUtils.parseInt(version.substring(1), -1);
    }

    @Override
    protected PermissionInfo getBackgroundPermissionInfo(Context context) {
        int noPermission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !PermissionChecker.isBackgroundPopupAllowed(context)) {
            noPermission = 12;
        } else {
            noPermission = 4;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Settings.canDrawOverlays(context)) {
            noPermission |= 2;
        }
        int requestType = !DeviceUtils.supportsOverlayRequest() || !FlagUtils.hasFlag(noPermission, 2) ? 2 : 1;
        return PermissionInfo.create(requestType, createIntent(context, noPermission), 4, noPermission);
    }

    @Override
    protected PermissionInfo getShortcutPermissionInfo(Context context) {
        int noPermission = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!PermissionChecker.isAutoStartAllowed(context)) {
                noPermission = 1;
            }
        }
        if (noPermission != 0) {
            return PermissionInfo.createWithIntent(noPermission, createIntent(context, 16), 16);
        }
        return super.getShortcutPermissionInfo(context);
    }

    @Override
    public boolean openPermissionSettings(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        switch (getMiuiVersion()) {
            case 6:
            case 7:
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                break;
            case 8:
            case 9:
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                break;
        }
        return SystemUtils.startActivitySafely(context, intent);
    }

    @Override
    public boolean openAppSettings(Context context) {
        return openPermissionSettings(context);
    }
}
