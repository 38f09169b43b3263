/*
 * A popup menu of sort options for the video list. createMenuItems checks the entry that matches
 * the stored video sort key. A click stores a new key by size, duration, name or date with reverse
 * cleared, or flips only the reverse flag. Either way it posts a MediaListChangedEvent so that
 * listening lists reload.
 */
package app.video.menu;

import com.prisario.music.activity.base.BaseActivity;

import app.base.popup.ListPopupMenu;
import app.base.popup.MenuItem2;
import bus.EventBus;
import app.event.media.MediaListChangedEvent;
import app.video.util.VideoPrefs;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class VideoSortMenu extends ListPopupMenu<BaseActivity> {

    public VideoSortMenu(BaseActivity activity) {
        super(activity, true);
    }

    /**
     * A null sort keeps the stored key and writes only the reverse flag; each call posts the
     * change event.
     */
    private static void applySort(String sort, boolean reverse) {
        if (sort != null) {
            VideoPrefs.getInstance().setVideoSortKey(sort);
        }
        VideoPrefs.getInstance().setVideoSortReversed(reverse);
        EventBus.getDefault().post(MediaListChangedEvent.create(1, -1));

    }

    @Override
    protected void onMenuItemClick(MenuItem2 menuItem) {
        dismiss();
        String sort = null;
        if (menuItem.getId() == R.string.video_sort_size) {
            sort = "video_size";
        } else if (menuItem.getId() == R.string.video_sort_duration) {
            sort = "video_duration";
        } else if (menuItem.getId() == R.string.video_sort_name) {
            sort = "video_name";
        } else if (menuItem.getId() == R.string.video_sort_date) {
            sort = "video_date";
        } else if (menuItem.getId() == R.string.video_sort_reverse_all) {
            // Toggles the stored reverse flag without touching the key.
            applySort(null, !VideoPrefs.getInstance().isVideoSortReversed());
            return;
        }
        if (sort != null) {
            // Picking any key clears reverse. The header or an unknown id leaves sort null and
            // changes nothing.
            applySort(sort, false);
        }
    }

    @Override
    protected List<MenuItem2> createMenuItems() {
        String sortKey = VideoPrefs.getInstance().getVideoSortKey();
        List<MenuItem2> list = new ArrayList<>();
        list.add(MenuItem2.createHeader(R.string.video_sort_by));
        // The key strings must match those stored in onMenuItemClick, or no entry is checked.
        list.add(MenuItem2.checkItem(R.string.video_sort_size, "video_size".equals(sortKey)));
        list.add(MenuItem2.checkItem(R.string.video_sort_duration, "video_duration".equals(sortKey)));
        list.add(MenuItem2.checkItem(R.string.video_sort_name, "video_name".equals(sortKey)));
        list.add(MenuItem2.checkItem(R.string.video_sort_date, "video_date".equals(sortKey)));
        list.add(MenuItem2.create(R.string.video_sort_reverse_all));
        return list;
    }
}
