/*
 * Orders folders by song count, most first; equal counts fall back to case-insensitive
 * display-name order.
 */
package app.sort.set;

import com.prisario.music.entity.MusicSet;

public class SetAmountComparator extends SetNameComparator {
    public int compare(MusicSet musicSet, MusicSet musicSet2) {
        int h = musicSet2.getMusicCount() - musicSet.getMusicCount();
        if (h == 0) {
            return super.compare(musicSet, musicSet2);
        }
        return this.reverse ? -h : h;
    }
}
