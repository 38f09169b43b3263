/*
 * Opens a settings screen where the user can let the app draw over other apps, and reports whether
 * that is already allowed. hasOverlayPermission answers from a static flag once it has been true,
 * and otherwise checks by API level. checkOverlayPermission picks a launch target: the standard
 * overlay screen from Marshmallow on, otherwise a vendor screen chosen by manufacturer or by
 * system properties that are read through a getprop child process. Every launch goes through
 * startSettingsIntent, whose result only says the launch did not throw.
 * showOverlayPermissionDialog wraps this in a dialog and sets the shared dialogConfirmed flag when
 * a screen opened.
 */
package app.video.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.prisario.video.activity.VideoPlayActivity;
import com.lb.library.DeviceUtils;
import com.lb.library.CloseUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class FloatWindowPermission {
    /**
     * Once this is true, hasOverlayPermission returns true at once without checking the system
     * again for the rest of the process.
     */
    private static boolean overlayAllowed;
    /**
     * Set to true by the dialog's open button after a settings screen launched. This file only
     * ever sets it to true; other code can reset it through setDialogConfirmed.
     */
    private static boolean dialogConfirmed;

    /**
     * Keeps the text after the first underscore and parses it as a double, so "EmotionUI_3.1"
     * gives 3.1. With no underscore, indexOf returns -1 and the whole string is parsed. A null
     * property or unparsable text lands in the catch and yields 4.0.
     */
    private static double getEmuiVersion() {
        double defaultVersion = 4.0d;
        try {
            String emuiVersion = getSystemProperty("ro.build.version.emui");
            return Double.parseDouble(emuiVersion.substring(emuiVersion.indexOf("_") + 1));
        } catch (Exception e) {
            e.printStackTrace();
            return defaultVersion;
        }
    }

    /**
     * Drops the first character and parses the rest, so "V8" gives 8 and "V10" gives 10. A missing
     * property or non-numeric text gives -1.
     */
    private static int getMiuiVersion() {
        String propName = "ro.miui.ui.version.name";
        String line = getSystemProperty(propName);
        if (line != null) {
            try {
                return Integer.parseInt(line.substring(1));
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
        return -1;
    }

    /**
     * Returns only the first line getprop prints. It returns null if starting the process or
     * reading fails, or if the output is empty. The reader is closed in finally on both paths.
     */
    private static String getSystemProperty(String propName) {
        String line = null;
        BufferedReader input = null;
        try {
            // The command is built by concatenation; every caller passes a fixed property name.
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            CloseUtils.close(input);
        }
        return line;
    }

    /**
     * Targets an explicit activity class in the system Settings package rather than an action.
     */
    private static boolean openOverlaySettings(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.Settings$OverlaySettingsActivity");
        return startSettingsIntent(context, intent);
    }

    /**
     * Chooses the Huawei system manager screen by EMUI version. The 4.0 fallback from
     * getEmuiVersion selects the notification manager screen.
     */
    private static boolean openHuaweiPermissionSettings(Context context) {
        Intent intent;
        try {
            Intent intent2 = new Intent();
            ComponentName componentName;
            // Exact comparison works because the text "3.1" parses to the same double as the
            // literal 3.1d.
            if (getEmuiVersion() == 3.1d) {
                componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
            } else {
                componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity");
            }
            intent2.setComponent(componentName);
            return startSettingsIntent(context, intent2);
        } catch (SecurityException e) {
            intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));
            return startSettingsIntent(context, intent);
        } catch (ActivityNotFoundException e2) {
            intent = new Intent();
            intent.setComponent(new ComponentName("com.Android.settings", "com.android.settings.permission.TabItem"));
            return startSettingsIntent(context, intent);
        }
    }

    /**
     * Opens Meizu's per-app security page and passes this app's package name as an extra.
     */
    private static boolean openMeizuSettings(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
        intent.putExtra("packageName", context.getPackageName());
        return startSettingsIntent(context, intent);
    }

    /**
     * Only MIUI versions 5 to 8 map to a screen. Any other value, including the -1 returned for a
     * missing or unparsable property, returns false, so the caller treats the launch as failed.
     */
    private static boolean openMiuiPermissionSettings(Context context) {
        int version = getMiuiVersion();
        switch (version) {
            case 5:
                return openAppDetailsSettings(context);
            case 6:
                return openMiuiPermissionEditor(context);
            case 7:
                return openMiuiPermissionEditorV7(context);
            case 8:
                return openMiuiPermissionEditorV8(context);
            default:
                return false;
        }
    }

    /**
     * Opens the standard app details page for this package through a "package:<name>" URI.
     */
    private static boolean openAppDetailsSettings(Context context) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return startSettingsIntent(context, intent);
    }

    private static boolean openMiuiPermissionEditor(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        return startSettingsIntent(context, intent);
    }

    private static boolean openMiuiPermissionEditorV7(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        return startSettingsIntent(context, intent);
    }

    /**
     * MIUI 8 uses a different editor activity class than versions 6 and 7.
     */
    private static boolean openMiuiPermissionEditorV8(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        return startSettingsIntent(context, intent);
    }

    private static boolean openColorOsFloatWindowSettings(Context context) {
        Intent intent = new Intent();
        intent.putExtra("packageName", context.getPackageName());
        intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"));
        return startSettingsIntent(context, intent);
    }

    /**
     * Despite the name, this opens a settings screen and does not test the permission. The
     * Marshmallow branch comes first, so vendor screens are only tried below API 23. The Huawei
     * check uses the manufacturer string; the remaining checks run in order (MIUI, Qiku, Flyme,
     * Oppo) and the first match wins. Each property-based check that runs spawns its own getprop
     * process. Returns false when no vendor matches.
     */
    public static boolean checkOverlayPermission(Context context) {
        if (DeviceUtils.isAtLeastMarshmallow()) {
            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            return startSettingsIntent(context, intent);
        } else if (isHuaweiDevice()) {
            return openHuaweiPermissionSettings(context);
        } else {
            if (isMiuiDevice()) {
                return openMiuiPermissionSettings(context);
            }
            if (isQikuDevice()) {
                return openOverlaySettings(context);
            }
            if (isFlymeDevice()) {
                return openMeizuSettings(context);
            }
            if (isOppoDevice()) {
                return openColorOsFloatWindowSettings(context);
            }
            return false;
        }
    }

    /**
     * Case-sensitive substring match on the manufacturer string.
     */
    private static boolean isQikuDevice() {
        return Build.MANUFACTURER.contains("QiKU");
    }

    /**
     * On API 19 to 22, calls the hidden AppOpsManager.checkOp through reflection. A mode of 0
     * (allowed) gives true, any other mode gives false. If reflection throws, the flag is left
     * unchanged, so the result is false. Below API 19 the permission is treated as granted. From
     * API 23 on, Settings.canDrawOverlays decides.
     */
    public static boolean hasOverlayPermission(Context context) {
        boolean z = true;
        if (overlayAllowed) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 23) {
            try {
                // "appops" is the app-ops system service name.
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService("appops");
                // op 24 is the system alert window operation
                if (((Integer) AppOpsManager.class.getDeclaredMethod("checkOp", new Class[]{Integer.TYPE, Integer.TYPE, String.class}).invoke(appOpsManager, new Object[]{Integer.valueOf(24), Integer.valueOf(Binder.getCallingUid()), context.getPackageName()})).intValue() != 0) {
                    z = false;
                }
                overlayAllowed = z;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Below 19 the first clause is true; from 23 on, canDrawOverlays decides.
            overlayAllowed = Build.VERSION.SDK_INT < 19 || (Build.VERSION.SDK_INT >= 23 && Settings.canDrawOverlays(context));
        }
        return overlayAllowed;
    }

    /**
     * Case-sensitive substring match on the manufacturer string.
     */
    public static boolean isHuaweiDevice() {
        return Build.MANUFACTURER.contains("HUAWEI");
    }

    /**
     * True when the build display id contains "flyme" in any letter case; a null or empty property
     * gives false.
     */
    private static boolean isFlymeDevice() {
        String propName = "ro.build.display.id";
        String line = getSystemProperty(propName);
        if (TextUtils.isEmpty(line)) {
            return false;
        }
        if (line.contains("flyme") || line.toLowerCase().contains("flyme")) {
            return true;
        }
        return false;
    }

    /**
     * A device counts as MIUI whenever the MIUI version property is non-empty.
     */
    private static boolean isMiuiDevice() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    /**
     * A device counts as ColorOS whenever the opporom version property is non-empty.
     */
    private static boolean isOppoDevice() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.opporom"));
    }

    public static boolean isDialogConfirmed() {
        return dialogConfirmed;
    }

    public static void setDialogConfirmed(boolean dialogConfirmed) {
        FloatWindowPermission.dialogConfirmed = dialogConfirmed;
    }

    /**
     * videoTip selects the video-specific message text. The open button dismisses the dialog and
     * sets dialogConfirmed only when a settings screen launched; otherwise it shows a toast and
     * keeps the dialog open. The close icon and the back key only dismiss and leave the flag
     * untouched.
     */
    public static void showOverlayPermissionDialog(Activity context, boolean videoTip) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View root = context.getLayoutInflater().inflate(R.layout.video_layout_float_window_dialog, null);
        ((TextView) root.findViewById(R.id.tv_dialog_msg)).setText(context.getString(videoTip ? R.string.video_float_window_permission_tip_video : R.string.float_window_permission_tip));
        builder.setView(root);
        builder.setCancelable(true);
        AlertDialog dlg = builder.create();
        root.findViewById(R.id.tv_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkOverlayPermission(context)) {
                    FloatWindowPermission.dialogConfirmed = true;
                    dlg.dismiss();
                } else {
                    ToastUtils.show(context, R.string.open_permission_failed);
                }
            }
        });
        root.findViewById(R.id.image_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.show();
        // The layout is set after show(), when the dialog window already exists. Width is five
        // sixths of the screen, e.g. 1080 px gives 900, and -2 is WRAP_CONTENT for the height.
        dlg.getWindow().setLayout((ScreenUtils.getScreenWidth(context) * 5) / 6, -2);
    }

    /**
     * 268435456 is FLAG_ACTIVITY_NEW_TASK, which lets a non-activity context launch. setFlags
     * replaces any flags the intent already had. From VideoPlayActivity the launch uses request
     * code 10119, so that activity receives the result. Any exception gives false; true only means
     * the launch did not throw, not that the permission was granted.
     */
    private static boolean startSettingsIntent(Context context, Intent intent) {
        try {
            intent.setFlags(268435456);
            if (context instanceof VideoPlayActivity) {
                ((VideoPlayActivity) context).startActivityForResult(intent, 10119);
            } else {
                context.startActivity(intent);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
