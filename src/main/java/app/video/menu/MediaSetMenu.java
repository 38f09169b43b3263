/*
 * A dialog menu for one media set with play, rename and delete. Play queries the set's items on a
 * background executor and posts back to the main thread. There it shows a toast if the set is
 * empty, or else sets the queue name from the first item and opens playback at index 0. Rename and
 * delete hand the set to their dialogs.
 */
package app.video.menu;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtils;
import com.lb.library.handler.TaskExecutor;

import app.base.popup.MenuDialog;
import app.base.popup.MenuItem2;
import app.core.video.util.MediaSetUtils;
import app.database.MediaDao;

import video.dialog.DeleteConfirmDialog;
import video.dialog.VideoDialogs;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class MediaSetMenu extends MenuDialog<BaseActivity> {

    private MediaSet mediaSet;

    public MediaSetMenu(BaseActivity activity, MediaSet mediaSet) {
        super(activity, false);
        this.mediaSet = mediaSet;
        // Builds the entries from createMenuItems once the base dialog is set up.
        initMenu();
    }

    @Override
    protected void onMenuItemClick(MenuItem2 menuItem) {
        dismiss();
        int id = menuItem.getId();
        if (id == R.string.video_play_2) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The database query runs off the main thread; the toast and the playback
                    // start are posted to the main handler because they touch the UI.
                    final List<MediaItem> items = MediaDao.getMediaItemsInSet(1, mediaSet, true);
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (items.isEmpty()) {
                                ToastUtils.show(activity, R.string.list_is_empty);
                            } else {
                                // The last path is set to the queue name before playback opens,
                                // using the set and its first item.
                                AudioController.getInstance().setLastPath(MediaSetUtils.getQueueName(mediaSet, items.get(0)));
                                VideoPlayOpener.doVideoItemClicked(activity, items, 0);
                            }
                        }
                    });
                }
            });
            return;
        }
        if (id == R.string.video_rename) {
            VideoDialogs.showRenameFolderDialog(activity, mediaSet);
        } else if (id == R.string.delete) {
            // Delete is not done here; it only opens a confirmation dialog for the set.
            DeleteConfirmDialog.newInstance(mediaSet).show(activity.getSupportFragmentManager(), null);
        }
    }

    @Override
    protected List<MenuItem2> createMenuItems() {
        List<MenuItem2> list = new ArrayList<>();
        list.add(MenuItem2.create(R.string.video_play_2));
        list.add(MenuItem2.create(R.string.video_rename));
        list.add(MenuItem2.create(R.string.delete));
        return list;
    }
}
