package app.media.file.task;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.lb.library.AppHolder;

/**
 * Tells the system's media scanner about files the app added, removed or renamed, so the media
 * library follows (scanning a path that no longer exists drops its entry).
 */
public class MediaScanHelper {

    private static final MediaScanHelper instance = new MediaScanHelper();

    private MediaScanHelper() {
    }

    public static MediaScanHelper getInstance() {
        return instance;
    }

    public void notifyAdded(String path) {
        scan(path);
    }

    public void notifyRemoved(String path) {
        scan(path);
    }

    public void notifyRenamed(String oldPath, String newPath) {
        scan(oldPath, newPath);
    }

    private void scan(String... paths) {
        Context context = AppHolder.getInstance().getApplication();
        if (context == null) {
            return;
        }
        try {
            MediaScannerConnection.scanFile(context, paths, null, null);
        } catch (Exception ignored) {
            // the scanner is not available; the library catches up at its next full scan
        }
    }
}
