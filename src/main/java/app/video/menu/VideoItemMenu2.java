/*
 * Builds and handles the per-video action menu. createMenuItems chooses the entries from menuType
 * and from whether hiding is allowed. onMenuItemClick maps the clicked entry's string-resource id
 * to a playback call, a dialog, a share or an unhide. The constructor stores the set, item list,
 * selected item and menuType before initMenu, so both methods read the same fields. The cut entry
 * goes through showAppWallThen, which may show a gift first and pass the cut action along to it.
 */
package app.video.menu;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;

import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.display.GiftDisplay;
import com.prisario.appwall.gift.filter.GiftFilter;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.PlayerItemHelper;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.video.activity.VideoCutActivity;
import com.lb.library.ToastUtils;

import app.base.popup.MenuDialog;
import app.base.popup.MenuItem2;
import app.core.video.util.MediaSetUtils;
import video.dialog.DeleteConfirmDialog;
import video.dialog.SubtitleSettingDialog;
import video.dialog.VideoDialogs;
import video.dialog.VideoInfoDialog;
import app.video.util.HideCleaner;
import app.video.util.VideoFileUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class VideoItemMenu2 extends MenuDialog<BaseActivity> {

    /**
     * List passed together with the selected item to the play openers; it is read only by the two
     * play entries.
     */
    private List<MediaItem> mediaItems;
    private MediaItem mediaItem;
    private MediaSet mediaSet;
    /**
     * Chooses the entries in createMenuItems: 1 and 3 give the same list, and 2 gives a shorter
     * one. Value 2 also makes the info dialog receive true as its second argument.
     */
    private int menuType;

    /**
     * initMenu() runs last, so anything it triggers already sees the assigned fields.
     */
    public VideoItemMenu2(BaseActivity activity, MediaSet mediaSet, List<MediaItem> mediaItems, MediaItem mediaItem, int menuType) {
        super(activity, false);
        this.mediaItems = mediaItems;
        this.mediaItem = mediaItem;
        this.menuType = menuType;
        this.mediaSet = mediaSet;
        initMenu();
    }

    // Shows a matching gift entry first if one is available, otherwise runs the action directly.
    private void showAppWallThen(Activity activity, final Runnable runnable) {
        // The filter returns the first gift, in list order, whose key is veditorMaker and which is
        // not installed. If no gift matches it returns null, and the action then runs at once.
        GiftEntity next = AppWallManager.getInstance().getGiftManager().selectGift(new GiftFilter<GiftEntity>() {
            @Override
            public GiftEntity select(List<GiftEntity> list) {
                for (GiftEntity giftEntity : list) {
                    if (!giftEntity.isInstalled() && "veditorMaker".equals(giftEntity.getKey())) {
                        return giftEntity;
                    }
                }
                return null;
            }
        });
        if (next != null) {
            GiftDisplay.show(activity, next, runnable);
        } else {
            runnable.run();
        }
    }

    @Override
    protected void onMenuItemClick(MenuItem2 menuItem) {
        // The menu is closed first for every click, including ids that match no branch below.
        dismiss();
        // Entries are identified by their label's string resource id, so each branch here must
        // match an id that createMenuItems adds.
        int g = menuItem.getId();
        if (g == R.string.video_play_2) {
            // The set is resolved from mediaSet and the selected item and given to the shared
            // controller before the opener is called; the audio branch does the same.
            AudioController.getInstance().setMediaSet(MediaSetUtils.resolveMediaSet(mediaSet, mediaItem));
            VideoPlayOpener.doVideoItemClicked(activity, mediaItems, mediaItem);
        } else if (g == R.string.video_play_as_audio) {
            AudioController.getInstance().setMediaSet(MediaSetUtils.resolveMediaSet(mediaSet, mediaItem));
            VideoPlayOpener.doVideoAsAudioClicked(activity, mediaItems, mediaItem);
        } else if (g == R.string.video_rename) {
            VideoDialogs.showRenameVideoDialog(activity, mediaItem);
        } else if (g == R.string.video_cut_video) {
            showAppWallThen(activity, new Runnable() {
                @Override
                public void run() {
                    // Cutting needs API level 18 or higher; on older devices only a toast is
                    // shown. Any playing audio is paused before the cut screen is launched.
                    if (Build.VERSION.SDK_INT >= 18) {
                        if (AudioController.getInstance().isPlaying()) {
                            AudioController.getInstance().pausePlayback();
                        }
                        VideoCutActivity.launch(activity, mediaItem);
                        return;
                    }
                    ToastUtils.show(activity, R.string.video_version_error);
                }
            });
        } else if (g == R.string.video_hide_video) {
            VideoDialogs.showHideSingleMediaDialog(activity, mediaItem, 1, false);
        } else if (g == R.string.video_subtitle) {
            SubtitleSettingDialog.newInstance(mediaItem).show(activity.getSupportFragmentManager(), null);
        } else if (g == R.string.delete) {
            DeleteConfirmDialog.newInstance(mediaItem, false).show(activity.getSupportFragmentManager(), null);
        } else if (g == R.string.video_share) {
            VideoFileUtils.shareFile(activity, mediaItem.getPath());
        } else if (g == R.string.video_video_info) {
            // The second argument is true only when the menu was built with menuType 2.
            VideoInfoDialog.newInstance(mediaItem, menuType == 2).show(activity.getSupportFragmentManager(), null);
        } else if (g == R.string.video_clean_hide) {
            // The 1 matches the value passed to showHideSingleMediaDialog for hiding.
            HideCleaner.unhide(activity, PlayerItemHelper.asList(mediaItem), 1);
        }
    }

    @Override
    protected List<MenuItem2> createMenuItems() {
        List<MenuItem2> arrayList = new ArrayList<>();
        // Hiding needs legacy external storage access on Android 10 and later.
        boolean canHideVideo = Build.VERSION.SDK_INT < 29 || Environment.isExternalStorageLegacy();
        // Types 1 and 3 add seven entries, or eight when hiding is allowed. Type 2 adds play and
        // delete, plus clean-hide when allowed. For example, type 2 on Android 10 without legacy
        // storage ends as play, delete and info.
        int i = menuType;
        if (i == 1) {
            arrayList.add(MenuItem2.create(R.string.video_play_2));
            arrayList.add(MenuItem2.create(R.string.video_play_as_audio));
            arrayList.add(MenuItem2.create(R.string.video_rename));
            arrayList.add(MenuItem2.create(R.string.video_cut_video));
            if (canHideVideo) {
                arrayList.add(MenuItem2.create(R.string.video_hide_video));
            }
            arrayList.add(MenuItem2.create(R.string.video_subtitle));
            arrayList.add(MenuItem2.create(R.string.delete));
            arrayList.add(MenuItem2.create(R.string.video_share));
        } else if (i == 2) {
            arrayList.add(MenuItem2.create(R.string.video_play_2));
            if (canHideVideo) {
                arrayList.add(MenuItem2.create(R.string.video_clean_hide));
            }
            arrayList.add(MenuItem2.create(R.string.delete));
        } else if (i == 3) {
            arrayList.add(MenuItem2.create(R.string.video_play_2));
            arrayList.add(MenuItem2.create(R.string.video_play_as_audio));
            arrayList.add(MenuItem2.create(R.string.video_rename));
            arrayList.add(MenuItem2.create(R.string.video_cut_video));
            if (canHideVideo) {
                arrayList.add(MenuItem2.create(R.string.video_hide_video));
            }
            arrayList.add(MenuItem2.create(R.string.video_subtitle));
            arrayList.add(MenuItem2.create(R.string.delete));
            arrayList.add(MenuItem2.create(R.string.video_share));
        } else {
            // Any other type returns an empty list, so the info entry is not added either.
            return arrayList;
        }
        // Info is appended last for types 1, 2 and 3, after every conditional entry.
        arrayList.add(MenuItem2.create(R.string.video_video_info));
        return arrayList;
    }
}
