/*
 * Sorts songs by artist text, case-insensitively, with songs lacking an artist placed after all
 * others, and orders equal artists by title.
 */
package app.media.sort.item;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Orders songs by artist name, then by title.
 */
public class ArtistItemSorter extends TitleItemSorter {

    @Override
    public String getSortField() {
        return "artist";
    }

    @Override
    public int compare(MediaItem item1, MediaItem item2) {
        // A null artist compares after any text, so those songs gather at the end.
        int result = compareText(item1.getArtist(), item2.getArtist());
        return result != 0 ? result : super.compare(item1, item2);
    }
}
