package app.core.video.loader;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Takes still frames out of videos on a background thread and hands each one to the listener on
 * the main thread, tagged with the request type the caller gave. Only the newest frame request
 * runs; older ones still waiting are skipped.
 */
public class MediaActionDispatcher {

    /**
     * Receives a loaded frame (null when none could be taken).
     */
    public interface ActionListener {
        void onActionComplete(int type, MediaItem item, Bitmap result);
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ActionListener listener;
    private volatile int latestRequest;

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the frame of the item nearest to positionMs.
     */
    public void loadFrame(final int type, final MediaItem item, final int positionMs) {
        if (item == null) {
            return;
        }
        final int request = ++latestRequest;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (request != latestRequest) {
                    return;
                }
                final Bitmap frame = takeFrame(item.getPath(), positionMs);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onActionComplete(type, item, frame);
                        }
                    }
                });
            }
        });
    }

    /**
     * The frame of the file at positionMs, or null.
     */
    public static Bitmap takeFrame(String path, long positionMs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(positionMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            Log.w("MediaActionDispatcher", "no frame of " + path + ": " + e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // already released
            }
        }
    }

    /**
     * Stops taking frames; pending requests are dropped.
     */
    public void release() {
        listener = null;
        executor.shutdownNow();
    }
}
