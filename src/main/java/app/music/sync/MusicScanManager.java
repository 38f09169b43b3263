/*
 * Process-wide entry point for library scans. It starts background scans, scans a single file on
 * request, and while observing listens for storage changes and MediaStore audio and video changes,
 * any of which can lead to a background scan. The scanning flag is set from outside and read by
 * MediaChangeObserver to skip debounced scans.
 */
package app.music.sync;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.prisario.music.entity.Music;
import com.lb.library.AppHolder;
import com.lb.library.DeviceUtils;
import com.lb.library.handler.TaskExecutor;
import com.lb.library.storage.StorageHelper;
import com.lb.library.storage.StorageListener;
import app.database2.DatabaseManager;

import java.util.List;

public class MusicScanManager implements StorageListener {
    /**
     * Declared volatile to go with the double-checked lock in getInstance, so other threads see
     * the instance only once it is fully built.
     */
    private static volatile MusicScanManager instance;
    private boolean observing = false;
    private final MediaChangeObserver contentObserver = new MediaChangeObserver();
    private boolean scanning;

    private MusicScanManager() {
    }

    public static MusicScanManager getInstance() {
        if (instance == null) {
            synchronized (MusicScanManager.class) {
                if (instance == null) {
                    instance = new MusicScanManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onStorageChanged() {
        scanInBackground();
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * Queries only the given URI without the exclusion filter and inserts what it finds. It
     * returns the first song only if the insert reports success, and null otherwise.
     */
    public Music scanSingleMusic(Context context, Uri mediaUri) {
        if (mediaUri == null) {
            return null;
        }
        List<Music> scanMusics = MediaStoreScanTask.queryMusic(context, mediaUri, false);
        if (scanMusics == null || scanMusics.isEmpty()) {
            return null;
        }
        boolean inserted = DatabaseManager.getInstance().insertMusics(scanMusics);
        if (inserted) {
            return scanMusics.get(0);
        }
        return null;
    }

    /**
     * The observing flag keeps repeat calls from registering the same observer twice. Descendant
     * URIs are watched only on Android Q and up.
     */
    public void startObserving(Context appContext) {
        if (!observing) {
            observing = true;
            StorageHelper.addListener(this);
            appContext.getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.Q), contentObserver);
            appContext.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.Q), contentObserver);
        }
    }

    public void scanInBackground() {
        synchronized (this) {
            TaskExecutor.getInstance().execute(new ScanRunnable());
        }
    }

    public void setScanning(boolean scanning) {
        this.scanning = scanning;
    }

    /**
     * Without an application context the scan is skipped and an all-zero result is returned.
     */
    public ScanResult scanLibrary(boolean ignorePostProcess, boolean isFull) {
        Application application = AppHolder.getInstance().getApplication();
        if (application != null) {
            return new LibraryScanTask(ignorePostProcess).scan(application, isFull);
        }
        return new ScanResult();
    }

    public void stopObserving(Context appContext) {
        if (observing) {
            observing = false;
            StorageHelper.removeListener(this);
            // A single unregister call removes the observer from both URIs it was registered for.
            appContext.getContentResolver().unregisterContentObserver(contentObserver);
        }
    }
}
