package app.core.video.event.player;

/**
 * Posted when the current item has played to its end.
 */
public class MediaCompleteEvent {
}
