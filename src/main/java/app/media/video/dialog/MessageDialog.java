package app.media.video.dialog;

import android.content.Context;

import app.media.file.operation.OperationDialog;

/**
 * The waiting dialog of a file operation with its own message (for example "Hiding videos…").
 */
public class MessageDialog extends OperationDialog {

    private final String message;

    public MessageDialog(String message) {
        this.message = message;
    }

    @Override
    protected String getMessage(Context context) {
        return message;
    }
}
