/*
 * Immutable event built only through create, which stores the item and the flag unchanged.
 */
package app.core.video.event.player;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Posted when an item starts preparing (loading) and when it is ready.
 */
public class VideoPreparedEvent {

    private final MediaItem mediaItem;
    private final boolean loading;

    private VideoPreparedEvent(MediaItem mediaItem, boolean loading) {
        this.mediaItem = mediaItem;
        this.loading = loading;
    }

    public static VideoPreparedEvent create(MediaItem mediaItem, boolean loading) {
        return new VideoPreparedEvent(mediaItem, loading);
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    /**
     * True while the item's preparation has started, false once the item is ready.
     */
    public boolean isLoading() {
        return loading;
    }
}
