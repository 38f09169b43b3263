/*
 * The overflow menu for video screens, whose entries depend on menuType: 4 for a set keyed -1, 5
 * for any other set, and any value passed to the second constructor. createMenuItems builds a list
 * per type. onMenuItemClick dispatches by string id and rechecks the type for view-as, select and
 * sort. Sort opens the video sort menu for types 4 and 5 and the folder sort menu for type 7,
 * anchored at the same view. "Last play" loads the first item of set -2 on a worker thread and
 * opens it with its playlist.
 */
package app.video.menu;

import android.util.Log;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;
import com.prisario.video.activity.HideVideoActivity;
import com.prisario.video.activity.VideoActivitySetting;
import com.prisario.video.activity.VideoEditActivity;
import com.prisario.video.activity.VideoSettingsActivity;
import com.lb.library.AndroidUtil;
import com.lb.library.Logger;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtils;
import com.lb.library.handler.TaskExecutor;

import app.base.popup.ListPopupMenu;
import app.base.popup.MenuItem2;
import app.core.video.util.MediaSetUtils;
import app.database.MediaDao;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class VideoFolderMenu extends ListPopupMenu<BaseActivity> {

    private MediaSet mediaSet;
    /**
     * Chooses the entries: types 4, 5, 6 and 7 are built, and any other value gives an empty list.
     */
    private int menuType;

    public VideoFolderMenu(BaseActivity activity, MediaSet mediaSet) {
        super(activity, false);
        this.mediaSet = mediaSet;
        // Key -1 selects type 4, the only set type that also lists view-as.
        this.menuType = mediaSet.getKey() == -1 ? 4 : 5;
        initMenu();
    }

    /**
     * This constructor leaves mediaSet null.
     */
    public VideoFolderMenu(BaseActivity activity, int type) {
        super(activity, false);
        this.menuType = type;
        initMenu();
    }

    @Override
    protected void onMenuItemClick(MenuItem2 menuItem) {
        dismiss();
        int type = menuItem.getId();
        switch (type) {
            case R.string.video_view_as: // 视图切换
                // View-as is acted on only for types 4 and 7, the types whose list contains it.
                if (menuType == 4 || menuType == 7) {
                    new VideoViewMenu(activity).show(anchorView);
                }
                break;
            case R.string.video_private_video: // 私藏区
                HideVideoActivity.start(activity);
                break;
            case R.string.video_last_play: // 上次播放
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Set -2 is queried on the worker thread; only its first item is used.
                        final List<MediaItem> list = MediaDao.getMediaItemsInSet(1, new MediaSet(-2), true);
                        if (list.isEmpty()) {
                            ToastUtils.show(activity, R.string.video_none_last_play_video);
                        } else {
                            final MediaItem mediaItem = list.get(0);
                            // The playlist is built on the worker thread, and only the activity
                            // launch is posted to the main thread.
                            final List<MediaItem> playList = MediaSetUtils.getPlayList(mediaItem);
                            MainHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    VideoPlayOpener.doLastPlayClicked(activity, playList, mediaItem);
                                }
                            });
                        }
                    }
                });
                break;
            case R.string.video_security_settings: // 安全&设置
                VideoActivitySetting.start(activity, 3002);
                break;
            case R.string.video_select: // 选择
                // Select passes mediaSet and is acted on only for types 4 and 5.
                if (menuType == 4 || menuType == 5) {
                    VideoEditActivity.start(activity, mediaSet, -1);
                }
                break;
            case R.string.video_sort_by: // 排序依据
                // Type 4 or 5 sorts videos and type 7 sorts folders; other types do nothing.
                if (menuType == 4 || menuType == 5) {
                    new VideoSortMenu(activity).show(anchorView);
                } else if (menuType == 7) {
                    new FolderSortMenu(activity).show(anchorView);
                }
                break;
            case R.string.settings:
                AndroidUtil.start(activity, VideoSettingsActivity.class);
                break;
        }
    }

    @Override
    protected List<MenuItem2> createMenuItems() {
        if (Logger.DEBUG) {
            // Logs the current locale language only when Logger.DEBUG is set.
            Log.e("PopupMainMenu", "getPopupItems:" + activity.getResources().getConfiguration().locale.getLanguage());
        }
        List<MenuItem2> list = new ArrayList<>();
        MenuItem2 settingItem;
        switch (menuType) {
            case 4:
                list.add(MenuItem2.create(R.string.video_last_play));
                list.add(MenuItem2.create(R.string.video_select));
                list.add(MenuItem2.createSubmenu(R.string.video_view_as));
                list.add(MenuItem2.createSubmenu(R.string.video_sort_by));
                if (MediaSetUtils.isPrivateVideoEnabled()) {
                    list.add(MenuItem2.create(R.string.video_private_video));
                }
                settingItem = MenuItem2.create(R.string.settings);
                break;
            case 5:
                list.add(MenuItem2.create(R.string.video_last_play));
                list.add(MenuItem2.create(R.string.video_select));
                list.add(MenuItem2.createSubmenu(R.string.video_sort_by));
                if (MediaSetUtils.isPrivateVideoEnabled()) {
                    list.add(MenuItem2.create(R.string.video_private_video));
                }
                settingItem = MenuItem2.create(R.string.settings);
                break;
            case 7:
                list.add(MenuItem2.create(R.string.video_last_play));
                list.add(MenuItem2.createSubmenu(R.string.video_view_as));
                list.add(MenuItem2.createSubmenu(R.string.video_sort_by));
                if (MediaSetUtils.isPrivateVideoEnabled()) {
                    list.add(MenuItem2.create(R.string.video_private_video));
                }
                settingItem = MenuItem2.create(R.string.settings);
                break;
            case 6:
                settingItem = MenuItem2.create(R.string.video_security_settings);
                break;
            // An unknown type returns the empty list without a settings entry.
            default:
                return list;
        }
        // Each known type ends with its setting entry, and for type 6 that entry is the only one.
        list.add(settingItem);
        return list;
    }
}
