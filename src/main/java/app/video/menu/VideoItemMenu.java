/*
 * A dialog menu for one media item group that offers delete and info. Delete goes to the
 * duplicate-item delete dialog with the group. Info opens the video info dialog for the group's
 * media item.
 */
package app.video.menu;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.mediaplayer.entity.MediaItemGroup;

import app.base.popup.MenuDialog;
import app.base.popup.MenuItem2;

import video.dialog.VideoDialogs;
import video.dialog.VideoInfoDialog;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class VideoItemMenu extends MenuDialog<BaseActivity> {

    private MediaItemGroup mediaItem;

    public VideoItemMenu(BaseActivity activity, MediaItemGroup mediaItem) {
        super(activity, true);
        this.mediaItem = mediaItem;
    }

    @Override
    protected void onMenuItemClick(MenuItem2 menuItem) {
        // Closes the base class's dialog before running the chosen action.
        dialog.dismiss();
        switch (menuItem.getId()) {
            case R.string.video_delete: // 删除
                VideoDialogs.showDeleteDuplicateSingleDialog(activity, mediaItem);
                break;
            case R.string.video_video_info: // 视频详情
                // Passes false as the second argument, whereas MediaItemMenu passes the item's
                // checked state.
                VideoInfoDialog.newInstance(mediaItem.getMediaItem(), false).show(activity.getSupportFragmentManager(), null);
                break;
        }
    }

    @Override
    protected List<MenuItem2> createMenuItems() {
        List<MenuItem2> list = new ArrayList<>();
        list.add(MenuItem2.create(R.string.video_delete));
        list.add(MenuItem2.create(R.string.video_video_info));
        return list;
    }
}
