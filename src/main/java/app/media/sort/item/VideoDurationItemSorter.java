package app.media.sort.item;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Orders videos shortest first (the play length is kept in the item's sort index, see
 * MediaItemRows), then by name.
 */
public class VideoDurationItemSorter extends VideoItemSorter {

    @Override
    public String getSortField() {
        return "video_duration";
    }

    @Override
    public int compare(MediaItem item1, MediaItem item2) {
        int result = Integer.compare(item1.getSortIndex(), item2.getSortIndex());
        return result != 0 ? result : super.compare(item1, item2);
    }
}
