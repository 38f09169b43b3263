package app.media.file.operation;

import android.app.Activity;
import android.content.Context;

import com.lb.library.dialog.DialogHelper;
import com.lb.library.progress.ProgressHelper;

/**
 * The waiting dialog an Operation shows on its activity while it runs.
 */
public abstract class OperationDialog {

    /**
     * The text shown beside the spinner.
     */
    protected abstract String getMessage(Context context);

    public void show(Context context) {
        if (context instanceof Activity) {
            ProgressHelper.show((Activity) context, getMessage(context));
        }
    }

    public void dismiss() {
        DialogHelper.dismissWaiting();
    }
}
