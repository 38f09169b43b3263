package media.player.event;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Posted when the subtitle of an item is chosen or changed.
 */
public class SelectMediaChangedEvent {

    private final MediaItem mediaItem;

    private SelectMediaChangedEvent(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public static SelectMediaChangedEvent create(MediaItem mediaItem) {
        return new SelectMediaChangedEvent(mediaItem);
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }
}
