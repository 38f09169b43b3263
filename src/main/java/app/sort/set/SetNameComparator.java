package app.sort.set;

import com.prisario.music.entity.MusicSet;

import app.sort.MusicSetComparator;

/**
 * Case-insensitive order by display name. A null display name sorts after a non-null one.
 */
public class SetNameComparator extends MusicSetComparator {
    public int compare(MusicSet musicSet, MusicSet musicSet2) {
        int compareToIgnoreCase;
        if (musicSet.getDisplayName() == null) {
            compareToIgnoreCase = 1;
        } else if (musicSet2.getDisplayName() == null) {
            compareToIgnoreCase = -1;
        } else {
            compareToIgnoreCase = musicSet.getDisplayName().compareToIgnoreCase(musicSet2.getDisplayName());
        }
        // Reverse flips the whole result, so it also changes where the null names land.
        return this.reverse ? -compareToIgnoreCase : compareToIgnoreCase;
    }
}
