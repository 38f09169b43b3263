package permission.vendor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.lb.library.dialog.DialogHelper;
import com.lb.library.dialog.DialogUtils;

import app.music.util.ThemeDialogs;
import app.video.util.FloatWindowPermission;

import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * Asks for the floating window permission: explains why in a dialog, opens the system screen,
 * and when the screen that asked comes back (its onStart/onResume) reports whether the request
 * with that code was granted.
 */
public class FloatWindowUtil {

    private static int pendingRequestCode = -1;

    public static boolean hasPermission(Context context) {
        return FloatWindowPermission.hasOverlayPermission(context);
    }

    /**
     * Shows the explaining dialog; its positive button opens the permission screen and remembers
     * the request code for checkPermissionResult.
     */
    public static void requestPermission(final Activity activity, String message, final int requestCode) {
        DialogUtils.DialogBuilder builder = ThemeDialogs.newThemeMenu(activity);
        builder.title = activity.getString(R.string.float_window_permission_title);
        builder.message = message;
        builder.positiveText = activity.getString(R.string.permission_open);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogHelper.dismissAll();
                if (FloatWindowPermission.checkOverlayPermission(activity)) {
                    pendingRequestCode = requestCode;
                }
            }
        };
        DialogUtils.show(activity, builder);
    }

    /**
     * Answers the request made with this code once, when the user is back from the permission
     * screen; does nothing if no such request is pending.
     */
    public static void checkPermissionResult(Activity activity, int requestCode, PermissionCallback callback) {
        if (pendingRequestCode != requestCode) {
            return;
        }
        pendingRequestCode = -1;
        if (callback != null) {
            callback.onResult(hasPermission(activity));
        }
    }
}
