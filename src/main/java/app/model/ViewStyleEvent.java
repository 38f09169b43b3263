package app.model;

/**
 * Posted when the video list switches its layout.
 */
public class ViewStyleEvent {

    private final int type;
    private final int layoutType;

    public ViewStyleEvent(int type, int layoutType) {
        this.type = type;
        this.layoutType = layoutType;
    }

    public int getType() {
        return type;
    }

    public int getLayoutType() {
        return layoutType;
    }
}
