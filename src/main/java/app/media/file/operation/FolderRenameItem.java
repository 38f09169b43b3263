package app.media.file.operation;

import android.content.Context;

import app.content.MediaUriProvider;

/**
 * Moves one file of a renamed folder to its path under the folder's new name (its display name).
 */
public class FolderRenameItem<T extends MediaUriProvider> extends DataItem<T> {

    public FolderRenameItem(T data) {
        super(data);
    }

    @Override
    public boolean execute(Context context) {
        return FileOperations.move(getData(), FileOperations.targetPath(getData()));
    }
}
