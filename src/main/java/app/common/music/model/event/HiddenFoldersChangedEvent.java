package app.common.music.model.event;

/**
 * Sent when the "show hidden folders" setting changes.
 */
public class HiddenFoldersChangedEvent {

    private final boolean show;

    public HiddenFoldersChangedEvent(boolean show) {
        this.show = show;
    }

    public boolean isHidden() {
        return !show;
    }
}
