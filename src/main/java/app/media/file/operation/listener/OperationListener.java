package app.media.file.operation.listener;

import android.content.Context;

import app.media.file.data.MediaData;
import app.media.file.operation.DataItem;

/**
 * Hears each item of a file operation start and finish, on the main thread.
 */
public interface OperationListener {

    void onStart(Context context, DataItem<? extends MediaData> data);

    void onFinish(Context context, DataItem<? extends MediaData> data, boolean success);
}
