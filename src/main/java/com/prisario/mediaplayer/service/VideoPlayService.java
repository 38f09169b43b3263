package com.prisario.mediaplayer.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.PlayerEngine;
import com.prisario.mediaplayer.reflect.VideoNotifyMusicBinder;

import app.core.media.util.ReflectUtils;
import app.notification.NotifyPlaybackInfo;
import app.notification.PlayerNotification;
import app.remote.RemoteSender;
import app.remote.RemoteSenderImpl;

/**
 * Foreground service of the video player: keeps its notification and media session in step with
 * the video AudioController and carries out the notification's buttons (play/pause, next,
 * previous, stop, seek, favourite) and the controller's update and exit commands.
 */
public class VideoPlayService extends Service {

    public static final String ACTION_PLAY_PAUSE = "music_action_play_pause";
    public static final String ACTION_NEXT = "music_action_next";
    public static final String ACTION_PREVIOUS = "music_action_previous";
    public static final String ACTION_STOP = "music_action_stop";
    public static final String ACTION_SEEK_TO = "music_seek_to";
    public static final String ACTION_FAVOURITE = "opraton_action_change_favourite";
    public static final String ACTION_EXIT = "opraton_action_exit";
    public static final String ACTION_UPDATE_NOTIFICATION = "ACTION_UPDATE_NOTIFICATION";

    private static final String TAG = "VideoPlayService";
    private static final int NOTIFICATION_ID = 1937;
    private static volatile boolean running;

    /**
     * Loads the artwork of the notification and of the media session; the app's implementation
     * is found by name.
     */
    public interface ImageLoader {
        void loadNotificationImage(VideoPlayService service, MediaItem mediaItem);

        void loadRemoteImage(VideoPlayService service, MediaItem mediaItem);
    }

    private PlayerNotification playerNotification;
    private RemoteSender remoteSender;
    private ImageLoader imageLoader;
    private boolean foreground;

    public static boolean isRunning() {
        return running;
    }

    /**
     * Sends a command to the service, starting it when needed. An exit is only sent to a running
     * service.
     */
    public static void sendAction(Context context, String action) {
        if (ACTION_EXIT.equals(action) && !running) {
            return;
        }
        Intent intent = new Intent(context, VideoPlayService.class);
        intent.setAction(action);
        intent.setPackage(context.getPackageName());
        try {
            if (!running && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            Log.e(TAG, "sendAction " + action + ": " + e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        playerNotification = PlayerNotification.create(this);
        remoteSender = new RemoteSenderImpl(this);
        remoteSender.start();
        imageLoader = ReflectUtils.newInstance("com.prisario.mediaplayer.reflect.VideoServiceTargetLoader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        AudioController controller = AudioController.getInstance();
        if (ACTION_EXIT.equals(action)) {
            exit();
            return START_NOT_STICKY;
        }
        if (ACTION_PLAY_PAUSE.equals(action)) {
            controller.togglePlayback();
        } else if (ACTION_NEXT.equals(action)) {
            controller.playNext();
        } else if (ACTION_PREVIOUS.equals(action)) {
            controller.playPrevious();
        } else if (ACTION_STOP.equals(action)) {
            controller.exitPlayer();
        } else if (ACTION_SEEK_TO.equals(action)) {
            controller.setRepeatMode((int) intent.getLongExtra("position", 0L), false);
        } else if (ACTION_FAVOURITE.equals(action)) {
            controller.toggleFavorite(controller.getCurrentMediaItem());
        }
        refreshNotification();
        return START_NOT_STICKY;
    }

    /**
     * Shows the notification for the current item (first without artwork, then again once the
     * artwork has loaded) and updates the media session, or removes the notification while
     * notifications are switched off.
     */
    private void refreshNotification() {
        AudioController controller = AudioController.getInstance();
        MediaItem item = controller.getCurrentMediaItem();
        VideoNotifyMusicBinder info = new VideoNotifyMusicBinder();
        info.setMediaItem(item);
        info.setPlaying(controller.isPlaying());
        updateNotification(info);
        if (!PlayerEngine.getInstance().isNotificationEnabled()) {
            stopForeground(true);
            foreground = false;
            return;
        }
        remoteSender.setPlaying(controller.isPlaying());
        remoteSender.updateMetadata(item, null);
        if (imageLoader != null) {
            imageLoader.loadNotificationImage(this, item);
            imageLoader.loadRemoteImage(this, item);
        }
    }

    /**
     * Posts the notification built from the given content and keeps the service in the
     * foreground with it.
     */
    public void updateNotification(NotifyPlaybackInfo info) {
        try {
            Notification notification = playerNotification.buildNotification(info);
            if (notification != null) {
                startForeground(NOTIFICATION_ID, notification);
                foreground = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "updateNotification: " + e);
        }
    }

    /**
     * Gives the media session the loaded artwork of the item.
     */
    public void updateRemoteArtwork(MediaItem mediaItem, Bitmap bitmap) {
        if (remoteSender != null) {
            remoteSender.updateMetadata(mediaItem, bitmap);
        }
    }

    private void exit() {
        if (foreground) {
            stopForeground(true);
            foreground = false;
        }
        stopSelf();
    }

    @Override
    public void onDestroy() {
        running = false;
        if (remoteSender != null) {
            remoteSender.stop();
        }
        if (playerNotification != null) {
            playerNotification.release();
        }
        stopForeground(true);
        PlayerEngine.getInstance().abandonFocus();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
