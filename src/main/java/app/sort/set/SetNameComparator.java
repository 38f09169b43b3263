/*
 * Orders folders by display name, ignoring case, with sets lacking a display name placed last
 * before reverse is applied.
 */
package app.sort.set;

import com.prisario.music.entity.MusicSet;

import app.music.util.MusicSetUtil;
import app.sort.MusicSetComparator;

public class SetNameComparator extends MusicSetComparator {
    public int compare(MusicSet musicSet, MusicSet musicSet2) {
        int compareToIgnoreCase;
        if (MusicSetUtil.getSetDisplayName(musicSet) == null) {
            compareToIgnoreCase = 1;
        } else if (MusicSetUtil.getSetDisplayName(musicSet2) == null) {
            compareToIgnoreCase = -1;
        } else {
            // Example: "abc" against "ABD" gives a negative result, so abc comes first.
            compareToIgnoreCase = MusicSetUtil.getSetDisplayName(musicSet).compareToIgnoreCase(MusicSetUtil.getSetDisplayName(musicSet2));
        }
        return this.reverse ? -compareToIgnoreCase : compareToIgnoreCase;
    }
}
