package app.common.music.model.event;

/**
 * Sent when the order or content of the play queue changed.
 */
public class PlaylistChangedEvent {

    private final int type;

    public PlaylistChangedEvent(int type) {
        this.type = type;
    }
}
