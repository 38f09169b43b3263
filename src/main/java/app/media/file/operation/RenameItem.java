package app.media.file.operation;

import android.content.Context;

import app.content.MediaUriProvider;

/**
 * Renames the file to the path (or name in its folder) its display name gives.
 */
public class RenameItem<T extends MediaUriProvider> extends DataItem<T> {

    public RenameItem(T data) {
        super(data);
    }

    @Override
    public boolean execute(Context context) {
        return FileOperations.move(getData(), FileOperations.targetPath(getData()));
    }
}
