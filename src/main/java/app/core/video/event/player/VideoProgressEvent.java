package app.core.video.event.player;

/**
 * The player's position in milliseconds, posted as playback goes on.
 */
public class VideoProgressEvent {

    private final int progress;

    private VideoProgressEvent(int progress) {
        this.progress = progress;
    }

    public static VideoProgressEvent of(int progress) {
        return new VideoProgressEvent(progress);
    }

    public int getProgress() {
        return progress;
    }
}
