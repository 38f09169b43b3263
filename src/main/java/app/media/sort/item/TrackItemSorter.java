package app.media.sort.item;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Orders songs by track number (kept in the item's play-count field, see MediaItemRows), then by
 * title.
 */
public class TrackItemSorter extends TitleItemSorter {

    @Override
    public String getSortField() {
        return "track";
    }

    @Override
    public int compare(MediaItem item1, MediaItem item2) {
        int result = Integer.compare(item1.getTrack(), item2.getTrack());
        return result != 0 ? result : super.compare(item1, item2);
    }
}
