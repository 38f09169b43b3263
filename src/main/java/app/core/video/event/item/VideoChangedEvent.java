/*
 * Immutable event built only through create, which wraps the given item unchanged, null included.
 */
package app.core.video.event.item;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Posted when the player moves to another item.
 */
public class VideoChangedEvent {

    private final MediaItem mediaItem;

    private VideoChangedEvent(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public static VideoChangedEvent create(MediaItem mediaItem) {
        return new VideoChangedEvent(mediaItem);
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }
}
