package app.media.file.operation;

import android.content.Context;

import app.media.file.data.MediaData;

/**
 * One step of a file operation: a media file and what to do with it.
 */
public abstract class DataItem<T extends MediaData> {

    private final T data;

    protected DataItem(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    /**
     * Does the step, on a background thread; true when it worked.
     */
    public abstract boolean execute(Context context);
}
