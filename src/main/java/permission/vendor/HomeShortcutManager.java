package permission.vendor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.lb.library.DeviceUtils;
import com.lb.library.FlagUtils;

/**
 * Checks the permissions some ROMs add on top of Android (starting screens from the background,
 * home-screen shortcuts, floating windows) and opens the screens that grant them. getInstance()
 * picks the MIUI or vivo adapter on those devices, this plain Android version elsewhere.
 */
public class HomeShortcutManager {

    private static HomeShortcutManager instance;

    protected HomeShortcutManager() {
    }

    public static synchronized HomeShortcutManager getInstance() {
        if (instance == null) {
            String maker = String.valueOf(Build.MANUFACTURER).toLowerCase();
            if (maker.contains("xiaomi")) {
                instance = new MiuiPermissionAdapter();
            } else if (maker.contains("vivo")) {
                instance = new VivoPermissionAdapter();
            } else {
                instance = new HomeShortcutManager();
            }
        }
        return instance;
    }

    /**
     * The state of one permission type: 4 background start, 16 shortcut, 32 floating window.
     */
    public PermissionInfo getPermissionInfo(Context context, int type) {
        switch (type) {
            case PermissionInfo.TYPE_BACKGROUND:
                return getBackgroundPermissionInfo(context);
            case PermissionInfo.TYPE_SHORTCUT:
                return getShortcutPermissionInfo(context);
            case PermissionInfo.TYPE_OVERLAY:
                return getOverlayPermissionInfo(context);
            default:
                return PermissionInfo.createUnsupported(type);
        }
    }

    public PermissionInfo getPermission(Context context, int type) {
        return getPermissionInfo(context, type);
    }

    /**
     * From Android 10 a screen can be started from the background only with the floating
     * window permission (flag 2).
     */
    protected PermissionInfo getBackgroundPermissionInfo(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Settings.canDrawOverlays(context)) {
            int requestType = DeviceUtils.supportsOverlayRequest() ? 1 : 2;
            return PermissionInfo.create(requestType, createIntent(context, 2), PermissionInfo.TYPE_BACKGROUND, 2);
        }
        return PermissionInfo.create(0, null, PermissionInfo.TYPE_BACKGROUND, 0);
    }

    /**
     * Plain Android asks about pinned shortcuts itself, so nothing is missing.
     */
    protected PermissionInfo getShortcutPermissionInfo(Context context) {
        return PermissionInfo.createWithIntent(0, null, PermissionInfo.TYPE_SHORTCUT);
    }

    protected PermissionInfo getOverlayPermissionInfo(Context context) {
        if (!DeviceUtils.supportsOverlayPermission() || Settings.canDrawOverlays(context)) {
            return PermissionInfo.create(0, null, PermissionInfo.TYPE_OVERLAY, 0);
        }
        return PermissionInfo.create(1, createIntent(context, 2), PermissionInfo.TYPE_OVERLAY, 2);
    }

    /**
     * The screen that grants what the flags say is missing: the floating window screen for
     * flag 2, this app's settings otherwise.
     */
    protected Intent createIntent(Context context, int flags) {
        Uri uri = Uri.parse("package:" + context.getPackageName());
        if (FlagUtils.hasFlag(flags, 2) && DeviceUtils.supportsOverlayPermission()) {
            return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
        }
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
    }

    /**
     * Opens the screen that grants the permission, falling back to the vendor's permission
     * screen and then this app's settings.
     */
    public void requestPermission(Activity activity, PermissionInfo info) {
        if (info != null && info.getIntent() != null && SystemUtils.startActivitySafely(activity, info.getIntent())) {
            return;
        }
        if (!openPermissionSettings(activity)) {
            openAppSettings(activity);
        }
    }

    /**
     * Opens the vendor's permission screen for this app, falling back to the screen of the
     * permission itself.
     */
    public void openPermissionSetting(Activity activity, PermissionInfo info) {
        if (!openPermissionSettings(activity)) {
            requestPermission(activity, info);
        }
    }

    public boolean openPermissionSettings(Context context) {
        return openAppSettings(context);
    }

    public boolean openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        return SystemUtils.startActivitySafely(context, intent);
    }
}
