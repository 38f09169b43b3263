package app.base.media.event.player;

/**
 * Posted when the player switches between video and audio mode.
 */
public class VideoModeChangedEvent {

    private final boolean videoMode;

    private VideoModeChangedEvent(boolean videoMode) {
        this.videoMode = videoMode;
    }

    public static VideoModeChangedEvent create(boolean videoMode) {
        return new VideoModeChangedEvent(videoMode);
    }

    public boolean isVideoMode() {
        return videoMode;
    }
}
