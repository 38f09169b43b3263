package app.media.sort.item;

/**
 * Orders videos by name, ignoring case.
 */
public class VideoItemSorter extends TitleItemSorter {

    @Override
    public String getSortField() {
        return "video_name";
    }
}
