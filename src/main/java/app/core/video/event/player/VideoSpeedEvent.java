/*
 * Immutable event built only through create, which stores the new speed value exactly as given.
 */
package app.core.video.event.player;

/**
 * Posted when the playback speed changes.
 */
public class VideoSpeedEvent {

    private final float speed;

    private VideoSpeedEvent(float speed) {
        this.speed = speed;
    }

    public static VideoSpeedEvent create(float speed) {
        return new VideoSpeedEvent(speed);
    }

    public float getSpeed() {
        return speed;
    }
}
