/*
 * Orders playlists by case-sensitive String.compareTo on names; equal names use the manual sort
 * order, and id 1 stays first through the default comparator.
 */
package app.sort.playlist;

import com.prisario.music.entity.MusicSet;

public class PlaylistNameComparator extends PlaylistDefaultComparator {
    public int compare(MusicSet musicSet, MusicSet musicSet2) {
        if (musicSet.getId() == 1 || musicSet2.getId() == 1) {
            return super.compare(musicSet, musicSet2);
        }
        int compareTo = musicSet.getName().compareTo(musicSet2.getName());
        if (compareTo == 0) {
            return super.compare(musicSet, musicSet2);
        }
        return this.reverse ? -compareTo : compareTo;
    }
}
