package app.media.sort.item;

import com.prisario.mediaplayer.entity.MediaItem;

import app.media.sort.ItemSorter;

/**
 * Orders items by title, ignoring case; items without a title come last.
 */
public class TitleItemSorter extends ItemSorter {

    @Override
    public String getSortField() {
        return "title";
    }

    @Override
    public int compare(MediaItem item1, MediaItem item2) {
        return compareText(item1.getTitle(), item2.getTitle());
    }

    /**
     * Case-insensitive text order with null after any text.
     */
    protected static int compareText(String text1, String text2) {
        if (text1 == null) {
            return text2 == null ? 0 : 1;
        } else if (text2 == null) {
            return -1;
        }
        return text1.compareToIgnoreCase(text2);
    }
}
