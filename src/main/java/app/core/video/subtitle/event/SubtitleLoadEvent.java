package app.core.video.subtitle.event;

import com.prisario.mediaplayer.entity.MediaItem;

import java.io.File;
import java.util.List;

/**
 * Posted when the subtitle of an item has been loaded: the item, its subtitle file and the parsed
 * subtitle lines (null when none could be loaded).
 */
public class SubtitleLoadEvent {

    private final MediaItem mediaItem;
    private final File subtitle;
    private final List<?> subtitles;

    public SubtitleLoadEvent(MediaItem mediaItem, File subtitle, List<?> subtitles) {
        this.mediaItem = mediaItem;
        this.subtitle = subtitle;
        this.subtitles = subtitles;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public File getSubtitle() {
        return subtitle;
    }

    public List<?> getSubtitles() {
        return subtitles;
    }
}
