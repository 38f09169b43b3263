/*
 * A popup menu for a list of media items that offers share and info. Info opens a single-video
 * dialog when the list has exactly one item and a multi-item details dialog otherwise.
 */
package app.video.menu;

import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseActivity;

import app.base.popup.ListPopupMenu;
import app.base.popup.MenuItem2;

import video.dialog.VideoDetailsDialog;
import video.dialog.VideoInfoDialog;
import app.video.util.MediaShareUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class MediaItemMenu extends ListPopupMenu<BaseActivity> {
    private List<MediaItem> items;

    public MediaItemMenu(BaseActivity activity, List<MediaItem> mediaItem) {
        super(activity, true);
        // The list is kept by reference and read only when an entry is clicked.
        this.items = mediaItem;
    }

    @Override
    protected void onMenuItemClick(MenuItem2 menuItem) {
        dismiss();
        switch (menuItem.getId()) {
            case R.string.share: // 分享
                MediaShareUtils.shareMediaItems(activity, items);
                break;
            case R.string.video_video_info: // 视频详情
                BaseDialogFragment dialog;
                // One item gets the info dialog with its checked state; zero or several items go
                // to the details dialog, which gets a copy of the list.
                if (items.size() == 1) {
                    MediaItem mediaItem = items.get(0);
                    dialog = VideoInfoDialog.newInstance(mediaItem, mediaItem.isChecked());
                } else {
                    dialog = VideoDetailsDialog.newInstance(new ArrayList<>(items));
                }
                dialog.show(activity.getSupportFragmentManager(), null);
                break;
        }
    }

    @Override
    protected List<MenuItem2> createMenuItems() {
        List<MenuItem2> list = new ArrayList<>();
        list.add(MenuItem2.create(R.string.share));
        list.add(MenuItem2.create(R.string.video_video_info));
        return list;
    }
}
