package app.lib.music.model.event;

/**
 * Sent when the music library's data changed, so the lists of sets reload.
 */
public class MusicDataChangedEvent {
}
