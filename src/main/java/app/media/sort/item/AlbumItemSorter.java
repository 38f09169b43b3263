/*
 * Sorts songs by album text, case-insensitively, with songs lacking an album placed last, and
 * orders songs on the same album by title.
 */
package app.media.sort.item;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Orders songs by album name, then by title.
 */
public class AlbumItemSorter extends TitleItemSorter {

    @Override
    public String getSortField() {
        return "album";
    }

    @Override
    public int compare(MediaItem item1, MediaItem item2) {
        int result = compareText(item1.getAlbum(), item2.getAlbum());
        // The title order only decides between two songs whose albums compare equal, ignoring
        // case.
        return result != 0 ? result : super.compare(item1, item2);
    }
}
