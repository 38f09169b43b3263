package app.core.video.subtitle.event;

/**
 * Posted when the subtitle's style (size, colour, position) changes.
 */
public class SubtitleSettingEvent {

    public static SubtitleSettingEvent create() {
        return new SubtitleSettingEvent();
    }
}
