/*
 * A popup that switches the video screen between the folder entry (view type 7) and file mode
 * (view type 4) and, in file mode, between list, grid and full-title layouts. createMenuItems
 * reads both saved values from VideoPrefs to set the check marks. onMenuItemClick writes the
 * choice back and posts an event on the bus so other screens can react.
 */
package app.video.menu;

import com.prisario.music.activity.base.BaseActivity;

import app.base.popup.ListPopupMenu;
import app.base.popup.MenuItem2;
import bus.EventBus;
import app.model.IndexHolder;
import app.model.ViewStyleEvent;
import app.video.util.VideoPrefs;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class VideoViewMenu extends ListPopupMenu<BaseActivity> {
    /**
     * Refreshed from the prefs each time the items are built and read only in createMenuItems.
     */
    int viewLayout;
    int viewType;

    public VideoViewMenu(BaseActivity appCompatActivity) {
        super(appCompatActivity, true);
    }

    private void saveViewType(int i) {
        VideoPrefs.getInstance().setVideoViewType(i);
    }

    @Override
    protected void onMenuItemClick(MenuItem2 menuItem) {
        dismiss();
        if (menuItem.getId() == R.string.video_view_folder) {
            saveViewType(7);
            EventBus.getInstance().post(new IndexHolder(7));
        } else if (menuItem.getId() == R.string.video_view_file) {
            saveViewType(4);
            EventBus.getInstance().post(new IndexHolder(4));
        } else {
            // i is the layout carried by the event: list gives 1, grid gives 0, full title keeps
            // 2, and any other id falls back to 1 without saving a sub type.
            int i = 2;
            if (menuItem.getId() == R.string.view_as_list) {
                VideoPrefs.getInstance().setSubVideoViewType(1);
                i = 1;
            } else if (menuItem.getId() == R.string.view_as_grid) {
                VideoPrefs.getInstance().setSubVideoViewType(0);
                i = 0;
            } else if (menuItem.getId() == R.string.view_as_full_title) {
                VideoPrefs.getInstance().setSubVideoViewType(2);
            } else {
                i = 1;
            }
            // Choosing any layout also saves view type 4, so it leaves folder mode.
            saveViewType(4);
            EventBus.getInstance().post(new ViewStyleEvent(1, i));
        }
    }

    @Override
    protected List<MenuItem2> createMenuItems() {
        this.viewType = VideoPrefs.getInstance().getVideoViewType();
        this.viewLayout = VideoPrefs.getInstance().getSubVideoViewType();
        ArrayList<MenuItem2> arrayList = new ArrayList<>();
        arrayList.add(MenuItem2.createHeader(R.string.video_view_as));
        // In folder mode only the folder and file entries are shown. Otherwise the folder entry
        // and the three layouts are shown, and file mode stays selected through the chosen layout.
        if (this.viewType == 7) {
            arrayList.add(MenuItem2.checkItem(R.string.video_view_folder, this.viewType == 7));
            arrayList.add(MenuItem2.checkItem(R.string.video_view_file, this.viewType == 4));
        } else {
            arrayList.add(MenuItem2.checkItem(R.string.video_view_folder, this.viewType == 7));
            arrayList.add(MenuItem2.checkItem(R.string.view_as_list, this.viewLayout == 1));
            arrayList.add(MenuItem2.checkItem(R.string.view_as_grid, this.viewLayout == 0));
            arrayList.add(MenuItem2.checkItem(R.string.view_as_full_title, this.viewLayout == 2));
        }
        return arrayList;
    }
}
