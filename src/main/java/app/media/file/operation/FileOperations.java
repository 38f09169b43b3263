package app.media.file.operation;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;

import app.content.MediaUriProvider;
import app.media.file.data.MediaData;

/**
 * The file work behind the operation steps: deleting a file (and its media-store entry) and
 * moving a file to a new path.
 */
final class FileOperations {

    private static final String TAG = "FileOperations";

    private FileOperations() {
    }

    static boolean delete(Context context, MediaData data) {
        boolean deleted = false;
        String path = data.getPath();
        if (path != null) {
            File file = new File(path);
            deleted = !file.exists() || file.delete();
        }
        Uri uri = data.getUri(0);
        if (uri != null) {
            try {
                context.getContentResolver().delete(uri, null, null);
            } catch (Exception e) {
                Log.w(TAG, "media store entry not removed: " + uri + ": " + e);
            }
        }
        return deleted;
    }

    /**
     * The path the data's display name names: a full path, or a file name in the same folder.
     */
    static String targetPath(MediaUriProvider data) {
        String name = data.getDisplayName();
        if (name == null || name.startsWith("/")) {
            return name;
        }
        File parent = new File(data.getPath()).getParentFile();
        return parent == null ? name : new File(parent, name).getPath();
    }

    static boolean move(MediaData data, String targetPath) {
        if (data.getPath() == null || targetPath == null) {
            return false;
        }
        File source = new File(data.getPath());
        File target = new File(targetPath);
        if (!source.exists() || target.exists()) {
            return false;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        return source.renameTo(target);
    }
}
