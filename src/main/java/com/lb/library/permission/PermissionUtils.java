package com.lb.library.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lb.library.dialog.DialogUtils;

/**
 * Checks and requests runtime permissions. The result arrives in the activity's
 * onRequestPermissionsResult under the request's code.
 */
public class PermissionUtils {

    /**
     * Whether every one of the permissions is granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the request's permissions. When the system advises a rationale for one of them and
     * the request has dialog params, that dialog is shown first and its positive button asks.
     */
    public static void request(final PermissionRequest request) {
        final Activity activity = request.getActivity();
        DialogUtils.DialogBuilder dialogParams = request.getDialogParams();
        if (dialogParams == null || !shouldShowRationale(activity, request.getPermissions())) {
            ActivityCompat.requestPermissions(activity, request.getPermissions(), request.getRequestCode());
            return;
        }
        if (dialogParams.positiveText == null) {
            dialogParams.positiveText = activity.getString(android.R.string.ok);
        }
        if (dialogParams.negativeText == null) {
            dialogParams.negativeText = activity.getString(android.R.string.cancel);
        }
        dialogParams.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ActivityCompat.requestPermissions(activity, request.getPermissions(), request.getRequestCode());
            }
        };
        DialogUtils.show(activity, dialogParams);
    }

    private static boolean shouldShowRationale(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
