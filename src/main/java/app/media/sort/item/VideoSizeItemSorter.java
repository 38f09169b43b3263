package app.media.sort.item;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Orders videos smallest file first (the file size is kept in the item's duration field, see
 * MediaItemRows), then by name.
 */
public class VideoSizeItemSorter extends VideoItemSorter {

    @Override
    public String getSortField() {
        return "video_size";
    }

    @Override
    public int compare(MediaItem item1, MediaItem item2) {
        int result = Long.compare(item1.getSize(), item2.getSize());
        return result != 0 ? result : super.compare(item1, item2);
    }
}
