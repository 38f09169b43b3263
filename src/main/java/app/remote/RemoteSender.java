/*
 * Sends play state and track metadata outward, with start and stop marking its use.
 */
package app.remote;

import android.graphics.Bitmap;

import com.prisario.mediaplayer.entity.MediaItem;

public interface RemoteSender {
    void setPlaying(boolean b);

    boolean isActive();

    void updateMetadata(MediaItem mediaItem, Bitmap bitmap);

    void start();

    void stop();
}
