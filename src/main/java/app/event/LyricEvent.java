package app.event;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Posted when the lyric or subtitle file of an item is renamed.
 */
public class LyricEvent {

    private final MediaItem mediaItem;

    private LyricEvent(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public static LyricEvent from(MediaItem mediaItem) {
        return new LyricEvent(mediaItem);
    }
}
