/*
 * Turns MediaStore change notifications into debounced background library scans, handled on the
 * main thread.
 */
package app.music.sync;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MediaChangeObserver extends ContentObserver {
    private long lastSyncTime;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            MusicScanManager.getInstance().scanInBackground();
            lastSyncTime = System.currentTimeMillis();
        }
    };

    public MediaChangeObserver() {
        super(null);
    }

    @Override
    public void onChange(boolean selfChange) {
        if (!selfChange) {
            // Removing the pending message first lets a burst of changes collapse into one scan.
            // While a scan is running the change is dropped, not queued.
            handler.removeMessages(1);
            if (!MusicScanManager.getInstance().isScanning()) {
                // Debounce: start at most one scan every 6 seconds
                handler.sendEmptyMessageDelayed(1, Math.max(0, 6000 - (System.currentTimeMillis() - lastSyncTime)));
            }
        }
    }
}
