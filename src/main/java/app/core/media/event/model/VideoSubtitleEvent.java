package app.core.media.event.model;

/**
 * Posted when the subtitle files beside the videos changed, so the lists reload.
 */
public class VideoSubtitleEvent {
}
