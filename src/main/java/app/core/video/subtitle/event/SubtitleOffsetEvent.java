package app.core.video.subtitle.event;

/**
 * Posted when the subtitle's time offset changes.
 */
public class SubtitleOffsetEvent {

    public static SubtitleOffsetEvent create() {
        return new SubtitleOffsetEvent();
    }
}
