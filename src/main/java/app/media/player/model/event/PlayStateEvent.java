package app.media.player.model.event;

/**
 * The player's state, reported to its callback and posted on the bus.
 */
public class PlayStateEvent {

    private final int state;

    private PlayStateEvent(int state) {
        this.state = state;
    }

    public static PlayStateEvent of(int state) {
        return new PlayStateEvent(state);
    }

    public int getState() {
        return state;
    }
}
