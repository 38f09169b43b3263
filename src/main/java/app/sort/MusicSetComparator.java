/*
 * Builds and runs the comparators that order MusicSet lists. createComparator reads the sort
 * preferences, picks a concrete subclass and sets its reverse flag; the caller then passes a list
 * to sort. Folder lists (id -6) use the set comparators and positive ids use the playlist ones.
 * Each subclass falls back to its superclass compare on ties, so the orderings chain.
 */
package app.sort;

import com.prisario.music.entity.MusicSet;

import app.sort.playlist.PlaylistAmountComparator;
import app.sort.playlist.PlaylistDateComparator;
import app.sort.playlist.PlaylistDefaultComparator;
import app.sort.playlist.PlaylistNameComparator;
import app.sort.set.SetAmountComparator;
import app.sort.set.SetDateComparator;
import app.sort.set.SetNameComparator;

import app.music.util.MusicPreferences;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class MusicSetComparator implements Comparator<MusicSet> {
    /**
     * Read by every subclass compare to negate its primary result; superclass results used for
     * ties apply it again on their own.
     */
    protected boolean reverse;

    /**
     * Returns -1, 0 or 1 by direct comparison, so long dates are never subtracted and narrowed to
     * int.
     */
    protected int compareLong(long i, long j) {
        if (i > j) {
            return 1;
        }
        return i < j ? -1 : 0;
    }

    /**
     * Any other id of zero or below returns null before a preference is read; unknown style
     * strings fall to the name comparator for folders and the default comparator for playlists.
     */
    public static MusicSetComparator createComparator(int musicSetId) {
        MusicSetComparator musicSetComparator;
        boolean reverse;
        if (musicSetId == -6) {
            String sortStyle = MusicPreferences.getInstance().getFolderSortStyle();
            reverse = MusicPreferences.getInstance().isFolderSortReverse();
            if ("amount".equals(sortStyle)) {
                musicSetComparator = new SetAmountComparator();
            } else if ("date".equals(sortStyle)) {
                musicSetComparator = new SetDateComparator();
            } else {
                musicSetComparator = new SetNameComparator();
            }
        } else if (musicSetId <= 0) {
            return null;
        } else {
            String sortStyle2 = MusicPreferences.getInstance().getString("playlist_sort", "default");
            reverse = MusicPreferences.getInstance().getBoolean("playlist_sort_reverse", false);
            if ("name".equals(sortStyle2)) {
                musicSetComparator = new PlaylistNameComparator();
            } else if ("amount".equals(sortStyle2)) {
                musicSetComparator = new PlaylistAmountComparator();
            } else if ("date".equals(sortStyle2)) {
                musicSetComparator = new PlaylistDateComparator();
            } else {
                musicSetComparator = new PlaylistDefaultComparator();
            }
        }
        // Reverse is set once here, after either branch picks the subclass.
        musicSetComparator.setReverse(reverse);
        return musicSetComparator;
    }

    public void sort(List<MusicSet> musicSets) {
        // Sorts the caller's list in place; Collections.sort is stable, so sets that compare equal
        // keep their prior order.
        Collections.sort(musicSets, this);
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }
}
