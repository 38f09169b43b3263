/*
 * Orders sets by getVideoCount, larger first, and falls back to name order on equal counts. For
 * counts 3 and 7 the result is 4, which puts 7 first.
 */
package app.media.sort.set;

import com.prisario.mediaplayer.entity.MediaSet;

public class TrackCountSetSorter extends TitleSetSorter {


    @Override
    public String getSortField() {
        return "count(musictbl._id)";
    }

    @Override
    public int compare(MediaSet first, MediaSet second) {
        int result = second.getVideoCount() - first.getVideoCount();
        return result == 0 ? super.compare(first, second) : result;
    }

}
