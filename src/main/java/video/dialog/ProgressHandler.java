/*
 * Progress callback that shows a spinner ProgressDialog for the message given in the constructor.
 * The first onProgress call creates, sets up and shows the dialog. Later calls dismiss it when
 * progress reaches max and otherwise pass progress on.
 */
package video.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.lb.library.Logger;

import task.progress.ProgressCallback;

public class ProgressHandler extends ProgressCallback {

    private String message;
    ProgressDialog dialog;

    public ProgressHandler(String message) {
        this.message = message;
    }

    private String getMessage() {
        return message;
    }

    @Override
    public void onProgress(Context context, int current, int progress, int max) {
        try {
            // The first call only creates and shows the dialog; its progress value is not applied.
            if (dialog == null) {
                dialog = new ProgressDialog(context);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setMax(max);
                dialog.setMessage(getMessage());
                dialog.show();
            } else if (progress == max) {
                dialog.dismiss();
            } else
                dialog.setProgress(progress);
        } catch (Exception e) {
            // Any failure while showing or updating the dialog is swallowed and only printed when
            // Logger.DEBUG is set.
            if (Logger.DEBUG)
                e.printStackTrace();
        }
    }
}
