package app.core.video.event.player;

import app.player.bass.DisplayTarget;

/**
 * Posted when the player's display target (video surface or audio only) changes.
 */
public class MediaDisplayEvent {

    private final DisplayTarget display;

    private MediaDisplayEvent(DisplayTarget display) {
        this.display = display;
    }

    public static MediaDisplayEvent create(DisplayTarget display) {
        return new MediaDisplayEvent(display);
    }

    public DisplayTarget getDisplay() {
        return display;
    }
}
