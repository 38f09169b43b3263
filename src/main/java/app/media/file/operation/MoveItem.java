package app.media.file.operation;

import android.content.Context;

import app.content.MediaUriProvider;

/**
 * Moves the file to the path its display name gives (for example into or out of the private folder).
 */
public class MoveItem<T extends MediaUriProvider> extends DataItem<T> {

    public MoveItem(T data) {
        super(data);
    }

    @Override
    public boolean execute(Context context) {
        return FileOperations.move(getData(), FileOperations.targetPath(getData()));
    }
}
