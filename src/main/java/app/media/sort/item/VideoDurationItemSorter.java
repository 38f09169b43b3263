/*
 * Sorts videos by duration, shortest first, then by the inherited name order, which compares
 * titles case-insensitively and puts untitled videos last.
 */
package app.media.sort.item;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Orders videos shortest first, then by name.
 */
public class VideoDurationItemSorter extends VideoItemSorter {

    @Override
    public String getSortField() {
        return "video_duration";
    }

    @Override
    public int compare(MediaItem item1, MediaItem item2) {
        // For durations of 30000 and 90000 the result is negative, so the shorter video comes
        // first.
        int result = Integer.compare(item1.getDuration(), item2.getDuration());
        return result != 0 ? result : super.compare(item1, item2);
    }
}
