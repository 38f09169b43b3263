/*
 * Immutable event built only through create; isPlaying is true when playback started and false
 * when it paused.
 */
package app.core.video.event.player;

/**
 * Posted when playback starts or pauses.
 */
public class VideoStateEvent {

    private final boolean playing;

    private VideoStateEvent(boolean playing) {
        this.playing = playing;
    }

    public static VideoStateEvent create(boolean playing) {
        return new VideoStateEvent(playing);
    }

    public boolean isPlaying() {
        return playing;
    }
}
