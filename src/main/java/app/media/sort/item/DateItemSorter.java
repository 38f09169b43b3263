package app.media.sort.item;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Orders songs newest file first (the file date is kept in the item's size-bytes field, see
 * MediaItemRows), then by title.
 */
public class DateItemSorter extends TitleItemSorter {

    @Override
    public String getSortField() {
        return "date";
    }

    @Override
    public int compare(MediaItem item1, MediaItem item2) {
        int result = Long.compare(item2.getDate(), item1.getDate());
        return result != 0 ? result : super.compare(item1, item2);
    }
}
