/*
 * Shows a progress dialog that the user cannot cancel, kept in static slots so any caller can
 * close it later. showDialog clears both slots before it creates a new dialog. dismissAll and
 * dismissForActivity close tracked dialogs and clear their slots. onDismiss clears both slots when
 * a tracked dialog is closed some other way.
 */
package com.prisario.adv.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.prisario.adv.AdLayouts;
import com.prisario.adv.AdStyles;
import com.lb.library.Logger;

public class ProgressDialog2 extends Dialog implements DialogInterface.OnDismissListener {
    private static ProgressDialog2 primaryDialog;
    private static ProgressDialog2 secondaryDialog;

    /**
     * When darkTheme is true, the window fills the screen with no dim; showDialog always passes
     * true here and chooses the dark or light look through the layout instead.
     */
    public ProgressDialog2(Context context, int layoutId, boolean darkTheme) {
        super(context, AdStyles.progress_dialog);
        setContentView(layoutId);
        if (darkTheme) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.gravity = Gravity.CENTER;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.dimAmount = 0.0f;
            getWindow().setAttributes(params);
        }
        // Neither back nor a touch outside can close it; only dismiss(), directly or through the
        // static methods, does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOnDismissListener(this);
    }

    /**
     * Each slot is dismissed in its own try, so a failure on the first still lets the second
     * close, and both slots are set to null even when dismiss throws.
     */
    public static void dismissAll() {
        try {
            if (primaryDialog != null) {
                primaryDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.error("CustomProgressDialog", e);
        }
        primaryDialog = null;
        try {
            if (secondaryDialog != null) {
                secondaryDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.error("CustomProgressDialog", e);
        }
        secondaryDialog = null;
    }

    /**
     * Closes only dialogs whose context is this activity by reference, and a slot is cleared only
     * when its dismiss call returns normally.
     */
    public static void dismissForActivity(Activity activity) {
        try {
            if (primaryDialog != null && primaryDialog.getContext() == activity) {
                primaryDialog.dismiss();
                primaryDialog = null;
            }
        } catch (Exception e) {
            Logger.error("CustomProgressDialog", e);
        }
        try {
            if (secondaryDialog != null && secondaryDialog.getContext() == activity) {
                secondaryDialog.dismiss();
                secondaryDialog = null;
            }
        } catch (Exception e) {
            Logger.error("CustomProgressDialog", e);
        }
    }

    public static void showDialog(Context context, boolean darkTheme) {
        dismissAll();
        // The context is cast to Activity, so a context that is not an activity throws
        // ClassCastException here.
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        secondaryDialog = new ProgressDialog2(context, darkTheme ? AdLayouts.dialog_progress_dark : AdLayouts.dialog_progress, true);
        secondaryDialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialog == primaryDialog || dialog == secondaryDialog) {
            dismissAll();
        }
    }
}
