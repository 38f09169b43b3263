package app.media.file.data;

import android.content.Context;

import app.media.file.operation.OperationDialog;
import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * The plain "please wait" dialog of a file operation.
 */
public class DefaultDialog extends OperationDialog {

    @Override
    protected String getMessage(Context context) {
        return context.getString(R.string.file_operation_waiting);
    }
}
