package com.lb.library.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lb.library.dialog.DialogUtils;

/**
 * Shown after a permission was denied: its positive button opens the app's system settings with
 * startActivityForResult, so the activity's onActivityResult gets the request code on return.
 */
public class PermissionDialog {

    private final Activity activity;
    private final int requestCode;
    private final DialogUtils.DialogBuilder dialogParams;

    private PermissionDialog(Builder builder) {
        this.activity = builder.activity;
        this.requestCode = builder.requestCode;
        this.dialogParams = builder.dialogParams != null
                ? builder.dialogParams : DialogUtils.DialogBuilder.create(builder.activity);
    }

    public void show() {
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
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivityForResult(intent, requestCode);
            }
        };
        DialogUtils.show(activity, dialogParams);
    }

    public static class Builder {
        private final Activity activity;
        private int requestCode;
        private DialogUtils.DialogBuilder dialogParams;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** The code the settings screen is started with. */
        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /** The dialog's title and message; its buttons are added when not set. */
        public Builder setDialogParams(DialogUtils.DialogBuilder dialogParams) {
            this.dialogParams = dialogParams;
            return this;
        }

        public PermissionDialog build() {
            return new PermissionDialog(this);
        }
    }
}
