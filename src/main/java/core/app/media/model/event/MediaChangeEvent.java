package core.app.media.model.event;

/**
 * Posted when the media library changed (files added, removed, cut, or the filters and sort
 * order of the library): the media type (1 video) and the set (-1 every set).
 */
public class MediaChangeEvent {

    private final int mediaType;
    private final int setId;

    private MediaChangeEvent(int mediaType, int setId) {
        this.mediaType = mediaType;
        this.setId = setId;
    }

    public static MediaChangeEvent create(int mediaType, int setId) {
        return new MediaChangeEvent(mediaType, setId);
    }

    /**
     * True when the change concerns the video library or all media.
     */
    public boolean isMediaChanged() {
        return mediaType == 1 || mediaType == -1;
    }
}
