package app.media.sort.item;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Orders songs by year (kept in the item's orientation field, see MediaItemRows), then by title.
 */
public class YearItemSorter extends TitleItemSorter {

    @Override
    public String getSortField() {
        return "year";
    }

    @Override
    public int compare(MediaItem item1, MediaItem item2) {
        int result = Integer.compare(item1.getYear(), item2.getYear());
        return result != 0 ? result : super.compare(item1, item2);
    }
}
