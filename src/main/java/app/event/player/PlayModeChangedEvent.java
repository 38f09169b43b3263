package app.event.player;

import app.playmode.PlayMode;

/**
 * Posted when the play mode of the queue changes.
 */
public class PlayModeChangedEvent {

    private final PlayMode playMode;

    private PlayModeChangedEvent(PlayMode playMode) {
        this.playMode = playMode;
    }

    public static PlayModeChangedEvent create(PlayMode playMode) {
        return new PlayModeChangedEvent(playMode);
    }
}
