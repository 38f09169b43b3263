/*
 * A file-operation step that deletes its file and the file's media-store entry, reporting whether
 * the file is gone.
 */
package app.media.file.operation;

import android.content.Context;

import app.media.file.data.MediaData;

/**
 * Deletes the file and its media-store entry.
 */
public class DeleteItem<T extends MediaData> extends DataItem<T> {

    public DeleteItem(T data) {
        super(data);
    }

    @Override
    public boolean execute(Context context) {
        return FileOperations.delete(context, getData());
    }
}
