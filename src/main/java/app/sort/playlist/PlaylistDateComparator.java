/*
 * Orders playlists newest first by date; equal dates and id 1 fall through to the default
 * comparator's manual order and pinning.
 */
package app.sort.playlist;

import com.prisario.music.entity.MusicSet;

public class PlaylistDateComparator extends PlaylistDefaultComparator {
    public int compare(MusicSet musicSet, MusicSet musicSet2) {
        if (musicSet.getId() == 1 || musicSet2.getId() == 1) {
            return super.compare(musicSet, musicSet2);
        }
        int compareLong = compareLong(musicSet2.getDate(), musicSet.getDate());
        if (compareLong == 0) {
            return super.compare(musicSet, musicSet2);
        }
        return this.reverse ? -compareLong : compareLong;
    }
}
