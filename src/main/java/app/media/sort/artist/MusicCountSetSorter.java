package app.media.sort.artist;

import com.prisario.mediaplayer.entity.MediaSet;

import app.media.sort.set.TitleSetSorter;

/**
 * Orders artists by how many songs they have, most first, then by name.
 */
public class MusicCountSetSorter extends TitleSetSorter {

    @Override
    public String getSortField() {
        return "music_count";
    }

    @Override
    public int compare(MediaSet set1, MediaSet set2) {
        int result = Integer.compare(set2.getVideoCount(), set1.getVideoCount());
        return result != 0 ? result : super.compare(set1, set2);
    }
}
