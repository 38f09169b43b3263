/*
 * Watches for content changes and turns bursts of them into a single delayed call to scheduleScan
 * on the main looper. Each change cancels any pending message, and a new one is posted so scans
 * start at least six seconds apart.
 */
package app.database;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lb.library.Logger;

public class MediaStoreObserver extends ContentObserver {

    /**
     * Set when the scan message fires, not when a change arrives; it starts at 0, so the first
     * change fires at once.
     */
    private volatile long lastChangeTime;
    private Handler delayHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            MediaSyncManager.getInstance().scheduleScan();
            lastChangeTime = System.currentTimeMillis();
        }
    };

    public MediaStoreObserver() {
        super(null);
    }

    @Override
    public void onChange(boolean selfChange) {
        if (Logger.DEBUG) {
            Log.e("MediaStoreObserver", "MediaStoreObserver --- onChange()" + selfChange);
        }
        if (!selfChange) {
            delayHandler.removeMessages(1);
            // debounce: at most one rescan every 6 seconds
            long delay = Math.max(0L, 6000L - (System.currentTimeMillis() - lastChangeTime));
            delayHandler.sendEmptyMessageDelayed(1, delay);
        }
    }

}
