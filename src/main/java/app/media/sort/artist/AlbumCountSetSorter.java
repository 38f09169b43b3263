package app.media.sort.artist;

import com.prisario.mediaplayer.entity.MediaSet;

import app.media.sort.set.TitleSetSorter;

/**
 * Orders artists by the count their set carries (a MediaSet holds one count, its items), most first, then by name.
 */
public class AlbumCountSetSorter extends TitleSetSorter {

    @Override
    public String getSortField() {
        return "album_count";
    }

    @Override
    public int compare(MediaSet set1, MediaSet set2) {
        int result = Integer.compare(set2.getVideoCount(), set1.getVideoCount());
        return result != 0 ? result : super.compare(set1, set2);
    }
}
