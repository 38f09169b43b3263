/*
 * Orders sets by their getCoverPath string, ignoring case, and breaks equal strings by name order.
 */
package app.media.sort.set;

import com.prisario.mediaplayer.entity.MediaSet;

public class ArtistSetSorter extends TitleSetSorter {
    @Override
    public String getSortField() {
        return "artist";
    }

    @Override
    public int compare(MediaSet first, MediaSet second) {
        // Null strings are checked first so compareToIgnoreCase never sees one. A set with none is
        // placed after one that has one.
        if (first.getCoverPath() == null) {
            return 1;
        } else if (second.getCoverPath() == null) {
            return -1;
        }
        int result = first.getCoverPath().compareToIgnoreCase(second.getCoverPath());
        return result == 0 ? super.compare(first, second) : result;
    }
}
