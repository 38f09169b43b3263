/*
 * Orders playlists by song count, most first; ties fall back to the date comparator, and id 1
 * stays pinned through the chain.
 */
package app.sort.playlist;

import com.prisario.music.entity.MusicSet;

public class PlaylistAmountComparator extends PlaylistDateComparator {
    public int compare(MusicSet musicSet, MusicSet musicSet2) {
        if (musicSet.getId() == 1 || musicSet2.getId() == 1) {
            return super.compare(musicSet, musicSet2);
        }
        int h = musicSet2.getMusicCount() - musicSet.getMusicCount();
        if (h == 0) {
            return super.compare(musicSet, musicSet2);
        }
        return this.reverse ? -h : h;
    }
}
