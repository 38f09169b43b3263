package com.lb.library.permission;

import android.app.Activity;

import com.lb.library.dialog.DialogUtils;

/**
 * One permission request for {@link PermissionUtils#request(PermissionRequest)}: the activity,
 * its request code, the permissions and an optional rationale dialog.
 */
public class PermissionRequest {

    private final Activity activity;
    private final int requestCode;
    private final String[] permissions;
    private final DialogUtils.DialogBuilder dialogParams;

    private PermissionRequest(Builder builder) {
        this.activity = builder.activity;
        this.requestCode = builder.requestCode;
        this.permissions = builder.permissions;
        this.dialogParams = builder.dialogParams;
    }

    Activity getActivity() {
        return activity;
    }

    int getRequestCode() {
        return requestCode;
    }

    String[] getPermissions() {
        return permissions;
    }

    /** The rationale dialog's title and message, or null to ask without explaining. */
    DialogUtils.DialogBuilder getDialogParams() {
        return dialogParams;
    }

    public static class Builder {
        private final Activity activity;
        private final int requestCode;
        private final String[] permissions;
        private DialogUtils.DialogBuilder dialogParams;

        public Builder(Activity activity, int requestCode, String... permissions) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.permissions = permissions;
        }

        /** The rationale dialog; PermissionUtils adds its buttons when they are not set. */
        public Builder setDialogParams(DialogUtils.DialogBuilder dialogParams) {
            this.dialogParams = dialogParams;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
