package app.event.media;

/**
 * Posted when a list of media changed (also files added, removed, cut, or the filters and sort
 * order of the library): the media type it concerns (-1 all, 0 audio, 1 video) and the set it
 * belongs to (-1 every set, -9 the play queue, -11 most played, -2 recently played).
 */
public class MediaListChangedEvent {

    private final int mediaType;
    private final int setId;

    private MediaListChangedEvent(int mediaType, int setId) {
        this.mediaType = mediaType;
        this.setId = setId;
    }

    public static MediaListChangedEvent create(int mediaType, int setId) {
        return new MediaListChangedEvent(mediaType, setId);
    }

    /**
     * Every posted list event reports a change; subscribers pick theirs by set id.
     */
    public boolean isChanged() {
        return true;
    }

    /**
     * True when the change concerns the video library or all media.
     */
    public boolean isMediaChanged() {
        return mediaType == 1 || mediaType == -1;
    }

    /**
     * True for the given set, and for an event that concerns every set.
     */
    public boolean hasSetId(int id) {
        return setId == -1 || setId == id;
    }
}
