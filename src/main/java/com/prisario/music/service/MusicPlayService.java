package com.prisario.music.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.lb.library.DeviceUtils;
import com.lb.library.Logger;
import com.lb.library.ObjectUtils;
import com.lb.library.service.LifecycleService;
import com.prisario.music.entity.Music;
import com.prisario.music.model.image.palette.AlbumPaletteHelper;
import com.prisario.music.model.image.palette.PaletteBitmap;
import com.prisario.music.model.lrc.desk.DeskLrcLockToggleEvent;
import com.prisario.music.model.player.module.AudioController;

import app.music.util.MusicUtils;
import bus.EventBus;
import app.notification2.BaseNotification;
import app.notification2.MusicNotificationInfo;
import app.notification2.NotificationImageTarget;
import app.player.mode.PlayModes;
import app.player.widget.MediaSessionManager;
import app.player.widget.RemoteImageTarget;
import app.player.widget.WidgetResources;

/**
 * The foreground service music plays under. It shows the player notification (built by
 * BaseNotification), keeps the media session up to date, and carries out the actions that the
 * notification, the widgets and the rest of the app send it through {@link #sendAction}. It runs
 * from the first play until it is told to exit.
 */
public class MusicPlayService extends LifecycleService {

    public static final String ACTION_PLAY_PAUSE = "music_action_play_pause";
    public static final String ACTION_PREVIOUS = "music_action_previous";
    public static final String ACTION_NEXT = "music_action_next";
    /**
     * The notification's close button: stops playback, then the service exits.
     */
    public static final String ACTION_STOP = "music_action_stop";
    /**
     * Extra "music_action_data" holds the key of the widget (1 to 6) whose background cycles.
     */
    public static final String ACTION_CHANGE_WIDGET_SKIN = "music_action_change_widget_skin";
    public static final String EXTRA_ACTION_DATA = "music_action_data";
    /**
     * A row of the list widget was tapped: extra "music_action_data" holds its queue position;
     * that song plays (or, when it is the current one, play and pause toggle).
     */
    public static final String ACTION_PLAY_POSITION = "music_action_play_position";
    public static final String ACTION_CHANGE_FAVOURITE = "opraton_action_change_favourite";
    public static final String ACTION_CHANGE_MODE = "opraton_action_change_mode";
    public static final String ACTION_EXIT = "opraton_action_exit";
    /**
     * The notification's desk-lyrics button, shown while the desk lyrics are locked: unlocks them.
     */
    public static final String ACTION_DESK_LRC_LOCK = "ACTION_DESK_LRC_LOCK";
    public static final String ACTION_UPDATE_NOTIFICATION = "ACTION_UPDATE_NOTIFICATION";
    /**
     * The notification style settings changed: the notification is built anew.
     */
    public static final String ACTION_NOTIFICATION_STYLE = "ACTION_NOTIFICATION_STYLE";

    private static final String TAG = "MusicPlayService";
    private static final int NOTIFICATION_ID = 0x4D55;

    private static volatile boolean running;

    private BaseNotification notificationBuilder;
    /**
     * The song whose picture was last asked for, and the picture's key (id and picture path), so a
     * refresh only loads the picture again when the song or its picture changed.
     */
    private Music artworkMusic;
    private String artworkKey;
    private PaletteBitmap artwork = PaletteBitmap.empty();
    private boolean exiting;

    public static boolean isRunning() {
        return running;
    }

    /**
     * Hands the action to the service, starting it when it is not running. A notification update
     * never starts it while nothing plays, so a late state change can't bring back a service that
     * has exited.
     */
    public static void sendAction(Context context, String action) {
        if (!running && ACTION_UPDATE_NOTIFICATION.equals(action) && !AudioController.getInstance().isPlaying()) {
            return;
        }
        Intent intent = MusicUtils.createServiceIntent(context, action);
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            // From O on, a service can't be started from the background except as a foreground
            // service; it calls startForeground in onStartCommand.
            if (DeviceUtils.isOreoOrLater()) {
                context.startForegroundService(intent);
            } else {
                Logger.error(TAG, e);
            }
        }
    }

    @Override
    public void onCreate() {
        // Set before the base class reports the service to AppHolder, so its listeners count it.
        running = true;
        super.onCreate();
        notificationBuilder = BaseNotification.create(this, DeviceUtils.hasModernNotification());
        MediaSessionManager.getInstance().start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if (Logger.DEBUG) {
            Log.i(TAG, "onStartCommand:" + action);
        }
        // A new start after an exit was asked for keeps the service (stopSelf(startId) below
        // only stops when no later start came in).
        exiting = false;
        // Every start shows the notification first: a start through startForegroundService must
        // be followed by startForeground.
        refresh();
        if (action != null) {
            handleAction(action, intent, startId);
            // Shows what the action changed at once (the controller moves the queue right away).
            refresh();
        }
        return START_NOT_STICKY;
    }

    private void handleAction(String action, Intent intent, int startId) {
        AudioController controller = AudioController.getInstance();
        switch (action) {
            case ACTION_PLAY_PAUSE:
                controller.togglePlayPause();
                break;
            case ACTION_PREVIOUS:
                controller.previous();
                break;
            case ACTION_NEXT:
                controller.next();
                break;
            case ACTION_STOP:
                // The controller sends ACTION_EXIT once the player has stopped.
                controller.stopPlayback();
                break;
            case ACTION_EXIT:
                exit(startId);
                break;
            case ACTION_CHANGE_FAVOURITE:
                // The controller asks for a notification update when the flag changed.
                controller.toggleFavorite(controller.getCurrentMusic());
                break;
            case ACTION_CHANGE_MODE:
                controller.setAudioMode(PlayModes.getNextMode());
                break;
            case ACTION_PLAY_POSITION:
                controller.setMusicQueueWithMode(null, intent.getIntExtra(EXTRA_ACTION_DATA, 0), 2);
                break;
            case ACTION_CHANGE_WIDGET_SKIN:
                WidgetResources.cycleBackground(intent.getIntExtra(EXTRA_ACTION_DATA, 0));
                controller.updateWidget();
                break;
            case ACTION_DESK_LRC_LOCK:
                // DeskLrcManager flips the lock; through the bus, so the service doesn't depend on
                // the lyrics window.
                EventBus.getDefault().post(new DeskLrcLockToggleEvent());
                break;
            case ACTION_NOTIFICATION_STYLE:
                notificationBuilder = BaseNotification.create(this, DeviceUtils.hasModernNotification());
                break;
            case ACTION_UPDATE_NOTIFICATION:
            default:
                // onStartCommand shows the current song and state.
                break;
        }
    }

    /**
     * Shows the current song and play state in the notification and the media session, and asks
     * for the song's picture when the song or its picture changed.
     */
    private void refresh() {
        if (exiting) {
            return;
        }
        AudioController controller = AudioController.getInstance();
        Music music = controller.getCurrentMusic();
        boolean playing = controller.isPlaying();
        String key = music.getId() + "|" + music.getAlbumArtPath();
        boolean changed = !ObjectUtils.equals(key, artworkKey);
        if (changed) {
            artworkKey = key;
            artworkMusic = music;
            artwork = PaletteBitmap.empty();
            MediaSessionManager.getInstance().updateMetadata(music, null);
        }
        MediaSessionManager.getInstance().setPlaying(playing);
        updateNotification(new MusicNotificationInfo(music, playing, artwork));
        if (changed) {
            loadArtwork(music);
        }
    }

    private void loadArtwork(Music music) {
        if (music.getId() == -1 || TextUtils.isEmpty(music.getPath())) {
            return;
        }
        try {
            AlbumPaletteHelper.loadPalette(this, music, new NotificationImageTarget(this, music));
            Glide.with(getApplicationContext()).asBitmap().load(AlbumPaletteHelper.getMusicImagePath(music)).into(new RemoteImageTarget(this, music));
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Puts the notification up (the service stays in the foreground while it runs). The picture it
     * carries is kept for the next refresh of the same song.
     */
    public void updateNotification(MusicNotificationInfo info) {
        if (exiting || notificationBuilder == null) {
            return;
        }
        PaletteBitmap image = info.getImageBitmap(1);
        if (image != null) {
            artwork = image;
        }
        try {
            Notification notification = notificationBuilder.build(info);
            startForeground(NOTIFICATION_ID, notification);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * The song's picture for the media session (null when it has none) arrived.
     */
    public void onArtworkLoaded(Music music, Bitmap bitmap) {
        if (exiting || !ObjectUtils.equals(music, artworkMusic)) {
            return;
        }
        MediaSessionManager.getInstance().updateMetadata(music, bitmap);
    }

    private void exit(int startId) {
        exiting = true;
        stopForeground(true);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
        stopSelf(startId);
    }

    @Override
    public void onDestroy() {
        // Cleared before the base class reports the service gone, so AppHolder's listeners see it
        // stopped.
        running = false;
        MediaSessionManager.getInstance().stop();
        stopForeground(true);
        super.onDestroy();
    }
}
