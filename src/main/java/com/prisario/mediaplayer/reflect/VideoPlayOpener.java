/*
 * Static entry points that turn a list click into playback. Each one queues the items on
 * AudioController and, in some paths, opens VideoPlayActivity or sets the player surface. Each
 * then runs MediaDao.containsNonEmptyMediaItems on TaskExecutor, off the caller's thread. The
 * instance method only satisfies VideoPlayLauncher by opening the activity.
 */
package com.prisario.mediaplayer.reflect;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.floating.VideoPlayLauncher;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.PlayerItemHelper;
import com.prisario.video.activity.VideoPlayActivity;
import com.lb.library.Logger;
import com.lb.library.handler.TaskExecutor;

import app.database.MediaDao;
import app.music.util.AdHelper;
import app.player.bass.SurfaceTarget;

import app.core.video.util.MediaSetUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.List;

@Keep
public class VideoPlayOpener implements VideoPlayLauncher {

    public static void doLastPlayClicked(Context context, List<MediaItem> items, MediaItem currentItem) {
        // Opens the screen, then sets a surface from createSurface(null) before queuing, so the
        // config is in place when playback with mode 1 starts.
        VideoPlayActivity.open(context, true);
        AudioController.getInstance().setPlayerConfig(SurfaceTarget.createSurface(null));
        AudioController.getInstance().playMusicItemInList(items, currentItem, 1);

        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // Runs in the background; the last path is set to the last-play menu label.
                AudioController.getInstance().setLastPath(context.getResources().getString(R.string.video_menu_last_play));
                MediaDao.containsNonEmptyMediaItems(items);
            }
        });
    }

    public static void doVideoAsAudioClicked(Context context, List<MediaItem> items, MediaItem currentItem) {
        // Plays first, then switches to a null surface; no screen is opened here.
        AudioController.getInstance().playMusicItemInList(items, currentItem, 1);
        AudioController.getInstance().setPlayerConfig(SurfaceTarget.createNullSurface());
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MediaDao.containsNonEmptyMediaItems(items);
            }
        });
    }

    public static void doVideoItemClicked(Context context, List<MediaItem> items, int position) {
        // When the current play type is not 2, an AdHelper interstitial runs first, and playback
        // with mode 0 plus the video screen happen in its callback. With type 2, playback starts
        // at once with mode 1 and no screen is opened.
        int displayPlatform = AudioController.getInstance().getCurrentPlayInfo().getType();
        if (displayPlatform != 2) {
            // context is cast to Activity here, so callers must pass an Activity whenever the
            // current type is not 2.
            AdHelper.showFeatureInterstitialThen((Activity) context, true, new Runnable() {
                @Override
                public void run() {
                    AudioController.getInstance().playMusicListWithMode(items, position, 0);
                    VideoPlayActivity.open(context, true);
                }
            });
        } else {
            AudioController.getInstance().playMusicListWithMode(items, position, 1);
        }
        // Queued right away, whichever branch ran.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MediaDao.containsNonEmptyMediaItems(items);
            }
        });
    }

    /**
     * Same flow as the position overload, but the item to start is given directly and passed to
     * playMusicItemInList.
     */
    public static void doVideoItemClicked(Context context, List<MediaItem> items, final MediaItem currentItem) {
        int displayPlatform = AudioController.getInstance().getCurrentPlayInfo().getType();
        if (Logger.DEBUG)
            Log.e("VideoPlayOpener", "doVideoItemClicked displayPlatform:" + displayPlatform);
        if (displayPlatform != 2) {
            AdHelper.showFeatureInterstitialThen((Activity) context, true, new Runnable() {
                @Override
                public void run() {
                    AudioController.getInstance().playMusicItemInList(items, currentItem, 0);
                    VideoPlayActivity.open(context, true);
                }
            });
        } else {
            AudioController.getInstance().playMusicItemInList(items, currentItem, 1);
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MediaDao.containsNonEmptyMediaItems(items);
            }
        });
    }

    public static void singleVideoPlayActivity(Context context, final MediaItem item) {
        VideoPlayActivity.open(context, true);
        AudioController.getInstance().setPlayerConfig(SurfaceTarget.createSurface(null));
        // The item is wrapped with PlayerItemHelper.toList to form the queue; the background task
        // builds the list again for MediaDao.
        AudioController.getInstance().playMusicItemInList(PlayerItemHelper.toList(item), item, 1);

        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // The last path becomes the queue name MediaSetUtils derives from a null first
                // argument and the item.
                AudioController.getInstance().setLastPath(MediaSetUtils.getQueueName(null, item));
                MediaDao.containsNonEmptyMediaItems(PlayerItemHelper.toList(item));
            }
        });
    }

    @Override
    public void openVideoPlayActivity(Context context, boolean keepTask, boolean autoPlay) {
        // keepTask is not used; only autoPlay reaches the activity.
        VideoPlayActivity.open(context, autoPlay);
    }
}
