package app.media.sort.item;

import com.prisario.mediaplayer.entity.MediaItem;

import app.media.sort.ItemSorter;

/**
 * Keeps the items in the order they came in (every pair compares equal and the sort is stable).
 */
public class NoItemSorter extends ItemSorter {

    @Override
    public String getSortField() {
        return null;
    }

    @Override
    public int compare(MediaItem item1, MediaItem item2) {
        return 0;
    }
}
