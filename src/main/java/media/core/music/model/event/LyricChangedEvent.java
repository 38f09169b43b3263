package media.core.music.model.event;

/**
 * Sent when the lyric settings changed.
 */
public class LyricChangedEvent {
}
