/*
 * Sorts lists of media items in the order the user picked in preferences. The static create reads
 * the saved sort key and reverse flag, per group for media type 0 and once for any other type. It
 * then picks the matching comparator subclass and stores the flag on it. sort orders the list with
 * that comparator and reverses it afterwards when the flag is set.
 */
package app.media.sort;

import com.prisario.mediaplayer.entity.MediaItem;

import app.media.sort.item.AlbumItemSorter;
import app.media.sort.item.ArtistItemSorter;
import app.media.sort.item.DateItemSorter;
import app.media.sort.item.FolderItemSorter;
import app.media.sort.item.NoItemSorter;
import app.media.sort.item.TitleItemSorter;
import app.media.sort.item.TrackItemSorter;
import app.media.sort.item.VideoDateItemSorter;
import app.media.sort.item.VideoDurationItemSorter;
import app.media.sort.item.VideoItemSorter;
import app.media.sort.item.VideoSizeItemSorter;
import app.media.sort.item.YearItemSorter;
import app.music.util.MusicPreferences;
import app.video.util.VideoPrefs;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class ItemSorter implements SortKeyed<MediaItem>, Comparator<MediaItem> {

    /**
     * Only sort reads this flag. It defaults to false, so a sorter that never passes through
     * setReversed keeps ascending order.
     */
    private boolean isReversed;

    public static ItemSorter create(int mediaType, int groupId) {
        ItemSorter sorter;
        boolean reversed;
        if (mediaType == 0) {
            String sortType = MusicPreferences.getInstance().getSortStyle(groupId);
            reversed = MusicPreferences.getInstance().isSortReverse(groupId);
            if ("year".equals(sortType)) {
                sorter = new YearItemSorter();
            } else if ("album".equals(sortType)) {
                sorter = new AlbumItemSorter();
            } else if ("artist".equals(sortType)) {
                sorter = new ArtistItemSorter();
            } else if ("date".equals(sortType)) {
                sorter = new DateItemSorter();
            } else if ("folder_path".equals(sortType)) {
                sorter = new FolderItemSorter();
            } else if ("track".equals(sortType)) {
                sorter = new TrackItemSorter();
            } else {
                sorter = new TitleItemSorter();
            }
        } else {
            // Group -2 gets a NoItemSorter straight away, skipping the preferences and
            // setReversed, so its flag stays false.
            if (groupId == -2) {
                return new NoItemSorter();
            }
            String sortType = VideoPrefs.getInstance().getVideoSortKey();
            reversed = VideoPrefs.getInstance().isVideoSortReversed();
            if ("video_size".equals(sortType)) {
                sorter = new VideoSizeItemSorter();
            } else if ("video_duration".equals(sortType)) {
                sorter = new VideoDurationItemSorter();
            } else if ("video_date".equals(sortType)) {
                sorter = new VideoDateItemSorter();
            } else {
                // Unknown keys for other types fall back to VideoItemSorter.
                sorter = new VideoItemSorter();
            }
        }
        sorter.setReversed(reversed);
        return sorter;
    }

    public void sort(List<MediaItem> list) {
        // Collections.sort is stable and the reversal happens after it, so ties are flipped too:
        // two equal items A then B come out as B then A.
        Collections.sort(list, this);
        if (isReversed) {
            Collections.reverse(list);
        }
    }

    public void setReversed(boolean reversed) {
        this.isReversed = reversed;
    }
}
