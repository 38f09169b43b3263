package app.media.file.operation.callback;

import android.content.Context;

import app.media.file.data.MediaData;
import app.media.file.operation.DataItem;
import app.media.file.operation.listener.OperationListener;

/**
 * An operation listener that only cares about each item's result: override onItemResult.
 */
public class ResultCallback implements OperationListener {

    @Override
    public void onStart(Context context, DataItem<? extends MediaData> data) {
    }

    @Override
    public void onFinish(Context context, DataItem<? extends MediaData> data, boolean success) {
        onItemResult(context, data, success);
    }

    /**
     * One item finished; success tells whether its file operation worked.
     */
    public void onItemResult(Context context, DataItem<? extends MediaData> item, boolean success) {
    }
}
