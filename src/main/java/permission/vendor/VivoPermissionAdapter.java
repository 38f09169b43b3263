/*
 * Adapts permission checks to the system permission manager and launcher through their content
 * providers. Background start is read from a permission-manager provider, shortcut permission from
 * the launcher favorites row whose title matches this app's label, and settings open one of two
 * permission-manager activities chosen by device model. A failed query is logged and leaves that
 * check's starting value.
 */
package permission.vendor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.lb.library.CloseUtils;
import com.lb.library.DeviceUtils;
import com.lb.library.FlagUtils;
import com.lb.library.Logger;

public class VivoPermissionAdapter extends HomeShortcutManager {

    /**
     * Label of this app, used as the launcher row title; "" when the package is not found and null
     * when getPackageInfo returns null.
     */
    private String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            return packageInfo == null ? null : packageInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    protected PermissionInfo getBackgroundPermissionInfo(Context context) {
        int noPermission = 4;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !Settings.canDrawOverlays(context)) {
            noPermission = 6;
        } else {
            // Ask the vivo permission manager whether starting activities from the background is allowed
            final Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity");
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{"currentstate"}, "pkgname = ?", new String[]{context.getPackageName()}, null, null);
                if (cursor.moveToFirst() && cursor.getInt(0) != 0) {
                    noPermission = 12;
                }
            } catch (Exception e) {
                Logger.error("VivoAdapter", e);
            } finally {
                CloseUtils.close(cursor);
            }
        }
        int requestType = !DeviceUtils.supportsOverlayRequest() || !FlagUtils.hasFlag(noPermission, 2) ? 2 : 1;
        return PermissionInfo.create(requestType, createIntent(context, noPermission), 16, noPermission);
    }

    @Override
    protected PermissionInfo getOverlayPermissionInfo(Context context) {
        if (!DeviceUtils.supportsOverlayPermission()) {
            return PermissionInfo.createUnsupported(32);
        }
        return super.getOverlayPermissionInfo(context);
    }

    @Override
    protected PermissionInfo getShortcutPermissionInfo(Context context) {
        int noPermission = 2;
        Cursor cursor = null;
        try {
            // The vivo launcher keeps the shortcut permission in its favorites table
            Uri uri = Uri.parse("content://com.bbk.launcher2.settings/favorites");
            cursor = context.getContentResolver().query(uri, null, "title = ?", new String[]{getAppName(context)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int shortcutPermission = cursor.getInt(cursor.getColumnIndexOrThrow("shortcutPermission"));
                if (shortcutPermission == 1 || shortcutPermission == 17) {
                    noPermission = 1;
                } else if (shortcutPermission == 16) {
                    noPermission = 0;
                }
            }
        } catch (Exception e) {
            Logger.error("VivoAdapter", e);
        } finally {
            CloseUtils.close(cursor);
        }
        if (noPermission != 0) {
            return PermissionInfo.createWithIntent(noPermission, createIntent(context, 16), 16);
        }
        return super.getShortcutPermissionInfo(context);
    }

    @Override
    public boolean openPermissionSettings(Context context) {
        Intent intent;
        String model = Build.MODEL;
        if ((model.contains("Y85") && !model.contains("Y85A")) || model.contains("vivo Y53L")) {
            intent = new Intent();
            intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity");
            intent.putExtra("packagename", context.getPackageName());
            intent.putExtra("tabId", "1");
        } else {
            intent = new Intent();
            intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
            intent.setAction("secure.intent.action.softPermissionDetail");
            intent.putExtra("packagename", context.getPackageName());
        }
        return SystemUtils.startActivitySafely(context, intent);
    }

}
