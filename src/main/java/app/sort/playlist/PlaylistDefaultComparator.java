/*
 * Base playlist ordering, ascending by each set's sort value and reversible, with the set whose id
 * is 1 placed first regardless of reverse.
 */
package app.sort.playlist;

import com.prisario.music.entity.MusicSet;

import app.sort.MusicSetComparator;

public class PlaylistDefaultComparator extends MusicSetComparator {
    public int compare(MusicSet musicSet, MusicSet musicSet2) {
        // the set with id 1 always stays on top
        if (musicSet.getId() == 1) {
            return -1;
        }
        if (musicSet2.getId() == 1) {
            return 1;
        }
        int j = musicSet.getSort() - musicSet2.getSort();
        return this.reverse ? -j : j;
    }
}
