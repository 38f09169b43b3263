/*
 * Drives a BassPlayer through two PlayerQueue instances of MediaItem, one of which is current at a
 * time, and is used as a single process-wide instance. Navigation calls move the current queue's
 * cursor, save the outgoing item's position through MostPlayHelper, load the new current item with
 * setDataSource, and then pass the QueueResult to handleChangeResult, which posts EventBus events,
 * refreshes the service notification and sends the music broadcasts. As the player's
 * PlayerCallback it also receives preparation, progress, error and completion reports, which it
 * uses to record plays and to advance the queue. Several queue-changing methods repost themselves
 * to the main thread through MainHandler when called from another thread.
 */
package com.prisario.mediaplayer.player.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import bus.EventBus;
import app.database.MediaDao;
import app.core.video.event.item.VideoChangedEvent;
import app.core.video.event.player.MediaDisplayEvent;
import app.core.video.event.player.VideoPreparedEvent;
import app.core.video.event.player.VideoProgressEvent;
import app.core.video.event.player.VideoSpeedEvent;
import app.core.video.event.player.VideoStateEvent;
import app.event.media.MediaListChangedEvent;
import app.event.player.PlayModeChangedEvent;
import app.media.player.model.event.PlayStateEvent;
import app.base.media.event.player.ReleaseEvent;
import app.base.media.event.player.VideoModeChangedEvent;
import app.player.bass.AudioTrackInfo;
import app.player.bass.DisplayTarget;
import app.player.bass.ErrorState;
import app.player.bass.BassPlayer;
import app.player.bass.PlayerCallback;
import app.player.bass.SurfaceTarget;
import app.player.mode.VideoPlayModeAdapter;
import app.playmode.PlayMode;
import app.playmode.PlayModeHelper;
import app.video.util.VideoPrefs;
import com.prisario.music.model.player.module.PlayerQueue;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.floating.VideoFloatingHelper;
import com.prisario.mediaplayer.service.VideoPlayService;
import com.lb.library.AppHolder;
import com.lb.library.Logger;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtils;
import com.lb.library.handler.TaskHandler;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The single instance keeps the Context taken from AppHolder in an instance field reachable from a
 * static field, which is what the suppressed lint check reports.
 */
@SuppressLint("StaticFieldLeak")
public class AudioController
        implements PlayerCallback {
    /**
     * Volatile so that the double-checked locking in getInstance sees a fully constructed instance
     * from any thread.
     */
    private static volatile AudioController instance;
    /**
     * listQueue is queue type 0 and shuffleQueue is type 1; currentQueue always points at one of
     * them, and getQueueType decides by identity.
     */
    private final PlayerQueue<MediaItem> listQueue;
    private final PlayerQueue<MediaItem> shuffleQueue;
    private final BassPlayer player;
    /**
     * Queue name set by setMediaSet or setLastPath; it starts empty.
     */
    private String lastPath = "";
    private Context context;
    private PlayerQueue<MediaItem> currentQueue;
    /**
     * Set only by enableSleepTimer. While it is on, the next error or completion ends playback
     * through SleepTimer.onSleepTimeUp instead of advancing, and navigation calls cancel it.
     */
    private boolean sleepTimerOn;
    private MostPlayHelper mostPlayHelper;
    /**
     * Set when playPrevious moves the cursor back, so that the delayed skip in onPlayerError moves
     * backward too; other navigation clears it.
     */
    private boolean playingPrevious;
    /**
     * Plain storage for callers; setVideoMode(false) resets both backups to 0.
     */
    private int durationBackup;
    private int positionBackup;
    private boolean videoMode;
    /**
     * Non-null exactly while a floating window has been started and not yet released;
     * isVideoFloating relies on that.
     */
    private VideoFloatingHelper floatingHelper;
    /**
     * Posted by scheduleDelayedPlayPause; pausePlayback removes it so that a pending delayed
     * toggle cannot restart playback after a pause.
     */
    private Runnable playOrPauseTask = new Runnable() {
        @Override
        public void run() {
            togglePlayPause();
        }
    };

    /**
     * Starts on shuffleQueue, so getQueueType() returns 1 until switchQueue(0) runs. Both queues
     * take their play mode from PlayModeHelper.
     */
    private AudioController() {
        listQueue = new PlayerQueue<>();
        listQueue.setPlayMode(new VideoPlayModeAdapter(PlayModeHelper.getMusicMode()));
        shuffleQueue = new PlayerQueue<>();
        shuffleQueue.setPlayMode(new VideoPlayModeAdapter(PlayModeHelper.getSavedMode()));
        currentQueue = shuffleQueue;
        player = new BassPlayer();
        player.setListener(this);
        context = AppHolder.getInstance().getContext();
        mostPlayHelper = new MostPlayHelper();
        lastPath = "";
    }

    /**
     * Does nothing unless the result succeeded and reports a change. A queue change posts the list
     * event, and a data change (new current item) refreshes the notification, posts
     * VideoChangedEvent and sends the meta broadcast; both can fire for one result.
     */
    private void handleChangeResult(PlayerQueue.QueueResult result) {
        if (Logger.DEBUG) {
            Log.v("AudioController", result.toString());
        }
        if (result.isSucceed() && (result.isQueueChanged() || result.isDataChanged())) {
            if (result.isQueueChanged()) {
                notifyMusicListChanged();
            }
            if (result.isDataChanged()) {
                MediaItem newMusic = getCurrentMediaItem();
                updateNotification(false);
                notifyMusicChanged(newMusic);
                sendMetaChangedBroadcast(newMusic);
            }
        }
    }

    /**
     * Only audio items are broadcast. The "id" extra comes from getStatus() and "duration" from
     * getDuration().
     */
    private void sendMetaChangedBroadcast(MediaItem music) {
        if (music.isAudio()) {
            Intent metaIntent = new Intent("com.android.music.metachanged");
            metaIntent.putExtra("id", music.getStatus());
            metaIntent.putExtra("track", music.getTitle());
            metaIntent.putExtra("album", music.getAlbum());
            metaIntent.putExtra("artist", music.getArtist());
            metaIntent.putExtra("duration", music.getDuration());
            metaIntent.putExtra("package", context.getPackageName());
            context.sendBroadcast(metaIntent);
        }
    }

    /**
     * Carries the same extras as the meta broadcast plus the "playing" flag; non-audio items send
     * nothing.
     */
    private void sendPlayStateBroadcast(MediaItem music, boolean playing) {
        if (music.isAudio()) {
            Intent playIntent = new Intent("com.android.music.playstatechanged");
            playIntent.putExtra("id", music.getStatus());
            playIntent.putExtra("track", music.getTitle());
            playIntent.putExtra("album", music.getAlbum());
            playIntent.putExtra("artist", music.getArtist());
            playIntent.putExtra("duration", music.getDuration());
            playIntent.putExtra("package", context.getPackageName());
            playIntent.putExtra("playing", playing);
            context.sendBroadcast(playIntent);
        }
    }

    private void notifyModeChanged() {
        if (Logger.DEBUG) {
            Log.v("AudioController", "notifyModeChanged");
        }
        EventBus.getInstance().post(PlayModeChangedEvent.create(getCurrentQueueInfo()));
    }

    /**
     * Only the list queue is filled from the database. A null category becomes MediaSet(-1), whose
     * negative key makes the third argument true. On the shuffle queue an empty list is returned.
     */
    private List<MediaItem> buildPlayList(MediaSet category) {
        int queueType = getQueueType();
        if (queueType == 0) {
            if (category == null) {
                category = new MediaSet(-1);
            }
            return MediaDao.getMediaItemsInSet(0, category, category.getKey() < 0);
        }
        return new ArrayList<>(0);
    }

    private void resetPlayingPrevious() {
        if (playingPrevious) {
            playingPrevious = false;
        }
    }

    // Only switching to (or staying on) the list queue resets the display target
    private void switchQueue(int targetType) {
        // The queue being left is cleared before the switch, so its items are discarded. For
        // example, switchQueue(1) while on the list queue empties listQueue and points
        // currentQueue at shuffleQueue. Any target other than 0 selects shuffleQueue.
        int currentType = this.getQueueType();
        if (targetType != currentType) {
            switch (targetType) {
                case 0: {
                    currentQueue.clear();
                    currentQueue = listQueue;
                    break;
                }
                default: {
                    currentQueue.clear();
                    currentQueue = shuffleQueue;
                    break;
                }
            }
        }
        if (targetType != 0) {
            return;
        }
        this.setPlayerConfig(SurfaceTarget.createBlank());
    }

    /**
     * Called first by playNext, playPrevious and togglePlayPause so that an empty queue is filled
     * through buildPlayList before the cursor is used.
     */
    private void ensureQueueLoaded() {
        if (currentQueue.getCount() == 0) {
            playMusicList(buildPlayList(null), 0);
        }
    }

    /**
     * The lock is taken only while the instance is still null; the second check stops two racing
     * threads from each constructing one.
     */
    public static AudioController getInstance() {
        if (instance == null) {
            synchronized (AudioController.class) {
                if (instance == null) {
                    instance = new AudioController();
                }
            }
        }
        return instance;
    }

    public int getDurationBackup() {
        return durationBackup;
    }

    public void showVideoFloating() {
        if (floatingHelper == null) {
            floatingHelper = new VideoFloatingHelper();
        }
        floatingHelper.startFloating();
    }

    public int getPositionBackup() {
        return positionBackup;
    }

    /**
     * The position is saved and notifications are disabled before the stop, and the service exit
     * action is sent from the callback handed to player.stop.
     */
    public void exitPlayer() {
        saveCurrentProgress(this.getPlayerPosition());
        cancelSleepTimer();
        PlayerEngine.getInstance().setNotificationEnabled(false);
        player.stop(false, new Runnable() {
            @Override
            public void run() {
                VideoPlayService.sendAction(context, "opraton_action_exit");
            }
        });
    }

    public boolean isErrorStop() {
        return player.errorStop;
    }

    public void changeMusicOrder(int from, int to) {
        handleChangeResult(currentQueue.swapItems(from, to));
    }


    public String getLastPath() {
        return lastPath;
    }

    /**
     * Off the main thread this reposts itself and returns at once, so the queue is only changed on
     * the main thread. replaceEqual applies the updater to the queued item equal to track.
     */
    public void updateMediaItem(final MediaItem track, final PlayerQueue.ItemReplacer<MediaItem> updater) {
        if (isMainThread()) {
            handleChangeResult(currentQueue.replaceEqual(track, updater));
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    updateMediaItem(track, updater);
                }
            });
        }
    }

    public int getQueueSize() {
        return currentQueue.size();
    }

    public void updateMediaItems(final List<MediaItem> tracks) {
        // Copies every field of the incoming item into the equal queued item, so the queue keeps
        // its own instances.
        PlayerQueue.ItemReplacer<MediaItem> updater = new PlayerQueue.ItemReplacer<MediaItem>() {
            @Override
            public void replace(MediaItem current, MediaItem item) {
                current.copyFrom(item);
            }
        };
        if (isMainThread()) {
            handleChangeResult(currentQueue.replaceEqualItems(tracks, updater));
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    updateMediaItems(tracks);
                }
            });
        }
    }


    /**
     * Identity check: 0 means listQueue, and any other queue reports 1.
     */
    public int getQueueType() {
        return currentQueue == listQueue ? 0 : 1;
    }

    public void updateMediaItemsWith(final List<MediaItem> items, final PlayerQueue.ItemReplacer<MediaItem> scanner) {
        if (isMainThread()) {
            handleChangeResult(currentQueue.replaceEqualItems(items, scanner));
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    updateMediaItemsWith(items, scanner);
                }
            });
        }
    }

    public float getPlaybackSpeed() {
        // A negative value from the player is reported as 1.
        float speed = player.getVolume();
        if (speed < 0) {
            speed = 1;
        }
        return speed;
    }

    /**
     * Acts only when forced or when VideoPlayService is running. On the shuffle queue with a
     * display target of type 0 or 1 the service is told to exit, if it is running, instead of
     * being updated; for example, force true, queue 1, type 0 and the service stopped sends
     * nothing.
     */
    public void updateNotification(boolean force) {
        Log.d("AudioController", "updateNotification: " + VideoPlayService.isRunning());
        if (force || VideoPlayService.isRunning()) {
            boolean shouldExit = false;
            if (getQueueType() == 1) {
                int type = getCurrentPlayInfo().getType();
                if (type == 1 || type == 0) {
                    shouldExit = true;
                }
            }
            if (shouldExit) {
                if (VideoPlayService.isRunning()) {
                    VideoPlayService.sendAction(context, "opraton_action_exit");
                }
            } else {
                VideoPlayService.sendAction(context, "ACTION_UPDATE_NOTIFICATION");
            }
        }
    }

    public int getPlaybackStatus() {
        return this.player.getDuration();
    }

    public PlayMode getShuffleQueueInfo() {
        return ((VideoPlayModeAdapter) shuffleQueue.getPlayMode()).getMode();
    }

    public int getPlayMode() {
        return player.getBitrate();
    }

    /**
     * Compares the calling thread with the main looper's thread; the reposting methods use this to
     * decide whether to run now.
     */
    public boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public boolean isPrepared() {
        return player.isEnded();
    }

    public boolean isVideoMode() {
        return videoMode;
    }

    public boolean isVideoFloating() {
        return floatingHelper != null;
    }

    public boolean isSleepTimerOn() {
        return sleepTimerOn;
    }

    /**
     * moveToNext(false) is the non-forced move. Progress is saved before setDataSource because
     * saveCurrentProgress writes against the player's current item, which setDataSource replaces.
     * When the cursor does not move, playback is only resumed if stopped.
     */
    public void playNext() {
        ensureQueueLoaded();
        PlayerQueue.QueueResult result = currentQueue.moveToNext(false);
        if (result.isDataChanged()) {
            resetPlayingPrevious();
            cancelSleepTimer();
            saveCurrentProgress(getPlayerPosition());
            player.setDataSource(getCurrentMediaItem(), 1);
            handleChangeResult(result);
        } else if (!isPlaying()) {
            this.togglePlayPause();
        }
    }

    public void notifyMusicChanged(MediaItem mediaItem) {
        if (Logger.DEBUG) {
            Log.v("AudioController", "notifyMusicChanged");
        }
        EventBus.getInstance().post(VideoChangedEvent.create(mediaItem));
    }

    public void notifyMusicListChanged() {
        if (Logger.DEBUG) {
            Log.v("AudioController", "notifyMusicListChanged");
        }
        EventBus.getInstance().post(MediaListChangedEvent.create(-1, -1));
    }

    public void updateWidget() {
        if (Logger.DEBUG) {
            Log.v("AudioController", "updateWidget");
        }
    }

    /**
     * The sleep timer is cancelled here only on the list queue.
     */
    public void pausePlayback() {
        MainHandler.getInstance().removeCallbacks(playOrPauseTask);
        if (getQueueType() == 0) {
            cancelSleepTimer();
        }
        player.playNext();
    }

    public void stopPlayback() {
        cancelSleepTimer();
        player.stopPlayback();
    }

    /**
     * Forces the notification update even when the service is not running, then posts the state
     * event and sends the play-state broadcast, which is skipped for non-audio items.
     */
    @Override
    public void setPlaying(boolean play) {
        updateNotification(true);
        EventBus.getInstance().post(VideoStateEvent.create(play));
        sendPlayStateBroadcast(getCurrentMediaItem(), play);
    }

    /**
     * Loads the queue if it is empty and shows a toast if it is still empty. If the player is
     * ready and already holds this exact item it resumes; otherwise the item is loaded with mode
     * 1. An item with an empty path only shows a toast. This method never pauses.
     */
    public void togglePlayPause() {
        if (getQueueType() == 0) {
            cancelSleepTimer();
        }
        ensureQueueLoaded();
        if (currentQueue.getCount() == 0) {
            ToastUtils.show(context, R.string.list_is_empty);
            return;
        }
        MediaItem track = getCurrentMediaItem();
        if (!TextUtils.isEmpty(track.getPath())) {
            if (player.isReady() && track.equals(player.getCurrentItem())) {
                player.resumePlayback();
            } else {
                player.setDataSource(track, 1);
            }
        } else {
            ToastUtils.show(context, R.string.invalid_music);
        }
    }

    @Override
    public void playItem(MediaItem item, boolean changed) {
    }

    /**
     * Removing the pending task first keeps at most one toggle queued, and each call restarts the
     * delay; for example, calls at 0 ms and 300 ms with a delay of 500 give a single toggle at 800
     * ms.
     */
    public void scheduleDelayedPlayPause(long delay) {
        MainHandler.getInstance().removeCallbacks(playOrPauseTask);
        MainHandler.getInstance().postDelayed(playOrPauseTask, delay);
    }

    /**
     * When prepare is false the item gets the current time as its play time and is recorded as a
     * recent play, which also makes it the item MostPlayHelper counts.
     */
    @Override
    public void prepareItem(MediaItem item, boolean prepare) {
        if (Logger.DEBUG) {
            Log.e("AudioController", "onPrepared:" + item.getTitle() + " preparing:" + prepare);
        }
        EventBus.getInstance().post(VideoPreparedEvent.create(item, prepare));
        if (!prepare) {
            item.setPlayTime(System.currentTimeMillis());
            mostPlayHelper.recordRecentPlay(item);
        }
    }

    /**
     * Pauses when playing; otherwise starts or resumes through togglePlayPause.
     */
    public void togglePlayback() {
        if (this.isPlaying()) {
            pausePlayback();
        } else {
            togglePlayPause();
        }
    }


    /**
     * Saves position 0 for the failing item. A running sleep timer ends the session instead of
     * skipping. The invalid-music toast is suppressed when the title is empty or player.completed
     * is set. No skip happens for a video while the shuffle queue's repeat mode is 3, nor for what
     * 1 with extra -19 or -38; extra -2147483648 (Integer.MIN_VALUE) also sets errorStop before
     * continuing.
     */
    @Override
    public void onPlayerError(ErrorState errorState) {
        if (Logger.DEBUG) {
            Log.w("AudioController", "onError:" + errorState.toString() + ", curmusic====" + getCurrentMediaItem().getPath());
        }
        saveCurrentProgress(0);
        if (sleepTimerOn) {
            sleepTimerOn = false;
            SleepTimer.getInstance().onSleepTimeUp();
            return;
        }
        MediaItem track = getCurrentMediaItem();
        if (!TextUtils.isEmpty(track.getTitle()) && !player.completed) {
            ToastUtils.show(context, this.context.getString(R.string.invalid_music, track.getTitle()));
        }
        if (!track.isVideo() || getShuffleQueueInfo().getRepeatMode() != 3) {
            if (errorState.getWhat() == 1) {
                if (errorState.getExtra() == -19 || errorState.getExtra() == -38) {
                    return;
                }
                if (errorState.getExtra() == -2147483648) {
                    player.errorStop = true;
                }
            }
            if (errorState.isPlayingWhenError()) {
                // Skip to the neighbouring item in the direction the user was moving
                TaskHandler.replaceDelayed("TAG_PLAY_NEXT", new Runnable() {
                    @Override
                    public void run() {
                        PlayerQueue.QueueResult result;
                        if (playingPrevious) {
                            result = currentQueue.moveToPrevious();
                        } else {
                            boolean forced = true;
                            result = currentQueue.moveToNext(forced);
                        }
                        if (result.isSucceed() && result.isDataChanged()) {
                            player.setDataSource(getCurrentMediaItem(), 1);
                            handleChangeResult(result);
                            player.completed = true;
                        }
                    }
                }, 1000);
            }
        }
    }

    /**
     * playingPrevious is set only when the cursor really moved back, so a following error also
     * skips backward.
     */
    public void playPrevious() {
        ensureQueueLoaded();
        PlayerQueue.QueueResult result = currentQueue.moveToPrevious();
        if (result.isDataChanged()) {
            playingPrevious = true;
            cancelSleepTimer();
            saveCurrentProgress(getPlayerPosition());
            player.setDataSource(getCurrentMediaItem(), 1);
            handleChangeResult(result);
        } else if (!isPlaying()) {
            togglePlayPause();
        }
    }

    @Override
    public void onStateChanged(PlayStateEvent stateEvent) {
        EventBus.getInstance().post(stateEvent);
    }

    /**
     * Forwards the progress event, lets MostPlayHelper count a play at three quarters of the
     * duration, and records a recent play once for a current item whose play time is still 0 or
     * -1.
     */
    @Override
    public void setMediaInfo(VideoProgressEvent mediaInfoEvent) {
        EventBus.getInstance().post(mediaInfoEvent);
        mostPlayHelper.countPlayIfCompleted(mediaInfoEvent.getProgress());
        if (getCurrentMediaItem().getPlayTime() == 0 || getCurrentMediaItem().getPlayTime() == -1) {
            getCurrentMediaItem().setPlayTime(System.currentTimeMillis());
            mostPlayHelper.recordRecentPlay(getCurrentMediaItem());
        }
    }

    /**
     * The new item keeps the play state: it is loaded with mode 1 if the player was playing,
     * otherwise 0. An empty queue exits the player. handleChangeResult always runs, and the result
     * is returned to the caller.
     */
    public PlayerQueue.QueueResult playIndex(int index) {
        PlayerQueue.QueueResult result = currentQueue.setCursor(index);
        if (result.isDataChanged()) {
            resetPlayingPrevious();
            cancelSleepTimer();
            if (currentQueue.size() == 0) {
                exitPlayer();
            } else {
                saveCurrentProgress(getPlayerPosition());
                player.setDataSource(getCurrentMediaItem(), isPlaying() ? 1 : 0);
            }
        }
        handleChangeResult(result);
        return result;
    }

    @Override
    public void release() {
        // getDuration() is the value UpdateMediaInfoTask writes to the duration column, so the
        // item is saved as played to its end.
        saveCurrentProgress(getCurrentMediaItem().getDuration());
        resetPlayingPrevious();

        if (sleepTimerOn) {
            sleepTimerOn = false;
            SleepTimer.getInstance().onSleepTimeUp();
            return;
        }
        // A video on a display target of type 0 stops instead of advancing.
        boolean singleVideoPlay = getCurrentMediaItem().isVideo() && getCurrentPlayInfo().getType() == 0;
        // Play-mode code 1 with auto-play turned off also stops after the item.
        boolean singleReplay = PlayModeHelper.toCode(getCurrentQueueInfo()) == 1 && !VideoPrefs.getInstance().isAutoPlay();

        // Advance automatically unless a single video or a repeat-one stop is in effect
        if (!singleVideoPlay && !singleReplay) {
            // The forced move is used here; if it fails, control falls through to the stop
            // branches below.
            PlayerQueue.QueueResult result = currentQueue.moveToNext(true);
            if (result.isSucceed()) {
                player.setDataSource(getCurrentMediaItem(), 1);
                handleChangeResult(result);
                return;
            }
        }
        // On a repeat-one stop the player is not reloaded; only ReleaseEvent is posted and the
        // full duration is saved again. Otherwise the current item is reloaded with mode 0 and
        // sought to 0.
        if (singleReplay) {
            EventBus.getInstance().post(new ReleaseEvent());
            saveCurrentProgress(getCurrentMediaItem().getDuration());
        } else {
            player.setDataSource(getCurrentMediaItem(), 0);
            player.seekTo(0, false);
            handleChangeResult(PlayerQueue.QueueResult.of(true, false));
        }
    }

    /**
     * Delegates to playIndex with the item's position in the current queue, so the same save, load
     * and notify steps apply.
     */
    public PlayerQueue.QueueResult playItem(MediaItem item) {
        return playIndex(PlayerItemHelper.indexOf(currentQueue.getItems(), item));
    }

    /**
     * Drops the given items (deleted, hidden or moved files) from the play queue; when the current
     * one goes, the next item is loaded. Returns null when called off the main thread. The removal
     * then happens later on the main thread.
     */
    public PlayerQueue.QueueResult replaceQueueAndPlay(final List<MediaItem> newItems) {
        if (isMainThread()) {
            PlayerQueue.QueueResult result = currentQueue.removeAll(newItems);
            if (result.isDataChanged()) {
                resetPlayingPrevious();
                cancelSleepTimer();
                if (currentQueue.size() == 0) {
                    exitPlayer();
                } else {
                    saveCurrentProgress(getPlayerPosition());
                    player.setDataSource(getCurrentMediaItem(), isPlaying() ? 1 : 0);
                }
            }
            handleChangeResult(result);
            return result;
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    replaceQueueAndPlay(newItems);
                }
            });
        }
        return null;
    }

    /**
     * Writes against player.getCurrentItem(), not the queue's current item, so callers must invoke
     * it before setDataSource loads another item.
     */
    public void saveCurrentProgress(int position) {
        mostPlayHelper.saveStartPosition(player.getCurrentItem(), position);
    }

    public void setRepeatMode(int position, boolean fromUser) {
        player.seekTo(position, fromUser);
    }

    /**
     * Only the active queue gets the new mode, but it is persisted through PlayModeHelper.
     */
    public void setPlayMode(PlayMode mode) {
        currentQueue.setPlayMode(new VideoPlayModeAdapter(mode));
        PlayModeHelper.saveMode(mode);
        notifyModeChanged();
    }

    /**
     * Acts and shows the toast only while the timer is on, so repeated calls are silent.
     */
    public void cancelSleepTimer() {
        if (sleepTimerOn) {
            sleepTimerOn = false;
            SleepTimer.getInstance().cancel();
            ToastUtils.show(context, R.string.sleep_close);
        }
    }

    public void setPlayerShuffle(int value) {
        player.setEqualizer(value);
    }

    /**
     * Every queued item marked checked is first appended to the caller's list, which is therefore
     * modified. If the result reports no queue change, the list event is posted directly.
     */
    public void addToQueue(final List<MediaItem> items) {
        if (isMainThread()) {
            if (items != null) {
                for (MediaItem item : currentQueue.getItems()) {
                    if (item.isChecked()) {
                        items.add(item);
                    }
                }
            }
            PlayerQueue.QueueResult result = currentQueue.addAll(items);
            handleChangeResult(result);
            if (!result.isQueueChanged()) {
                notifyMusicListChanged();
            }
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    addToQueue(items);
                }
            });
        }
    }

    /**
     * Forces a notification update and saves the position when the target type is 0;
     * switchQueue(0) uses this with a blank SurfaceTarget.
     */
    public void setPlayerConfig(DisplayTarget displayTarget) {
        player.setDisplay(displayTarget);
        updateNotification(true);
        if (displayTarget.getType() == 0) {
            saveCurrentProgress(getPlayerPosition());
        }
        EventBus.getInstance().post(MediaDisplayEvent.create(displayTarget));
    }

    /**
     * The queue is cleared before the player stops, and listeners are told only after both steps.
     */
    public void stopAndClear() {
        resetPlayingPrevious();
        cancelSleepTimer();
        PlayerQueue.QueueResult result = currentQueue.clear();
        player.stop(true, null);
        handleChangeResult(result);
    }

    public void setDurationBackup(int durationBackup) {
        this.durationBackup = durationBackup;
    }

    public void releaseFloatingHelper() {
        if (floatingHelper != null) {
            floatingHelper.stopFloating();
            floatingHelper = null;
        }
    }

    public void setPositionBackup(int positionBackup1) {
        positionBackup = positionBackup1;
    }

    /**
     * Ignored for null or status -1. The flag is flipped first, then the database is updated for
     * set 1 depending on the new value, and only the favorite flag is copied into the equal queued
     * item.
     */
    public void toggleFavorite(MediaItem item) {
        if (item == null || item.getStatus() == -1) {
            return;
        }
        item.setFavorite(!item.isFavorite());
        if (item.isFavorite()) {
            MediaDao.countMediaItems(1, PlayerItemHelper.asList(item));
        } else {
            MediaDao.moveMediaItems(1, PlayerItemHelper.asList(item), false);
        }
        updateMediaItem(item, new PlayerQueue.ItemReplacer<MediaItem>() {
            @Override
            public void replace(MediaItem current, MediaItem item) {
                current.setFavorite(item.isFavorite());
            }
        });
        notifyMusicListChanged();
    }

    /**
     * Uses mode 2 for the load.
     */
    public void playMusicList(List<MediaItem> items, int index) {
        playMusicListWithMode(items, index, 2);
    }

    /**
     * A non-empty list switches to the shuffle queue, clearing the list queue, and replaces its
     * contents. A null list only moves the cursor in the current queue, and an empty list resets
     * the current queue without a switch. A changed item is then saved and loaded with the
     * caller's mode.
     */
    public void playMusicListWithMode(final List<MediaItem> items, final int index, final int mode) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "setMusic1");
        }
        if (isMainThread()) {
            if (items != null && !items.isEmpty()) {
                switchQueue(1);
            }
            PlayerQueue.QueueResult result;
            if (items == null) {
                result = currentQueue.setCursor(index);
            } else {
                result = currentQueue.resetWithCursor(items, index);
            }
            if (result.isDataChanged()) {
                resetPlayingPrevious();
                cancelSleepTimer();
                saveCurrentProgress(getPlayerPosition());
                player.setDataSource(getCurrentMediaItem(), mode);
            }
            handleChangeResult(result);
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    playMusicListWithMode(items, index, mode);
                }
            });
        }
    }

    /**
     * The cast relies on every play mode being set through VideoPlayModeAdapter, as the
     * constructor and setPlayMode do.
     */
    public PlayMode getCurrentQueueInfo() {
        return ((VideoPlayModeAdapter) currentQueue.getPlayMode()).getMode();
    }

    public void playMusicWithItem(List<MediaItem> items, MediaItem track) {
        playMusicItemInList(items, track, 2);
    }

    public AudioTrackInfo getPlaybackConfig() {
        return player.getPlaybackInfo();
    }

    /**
     * The index is looked up in the given list, or in the current queue when items is null; a null
     * list then keeps the current queue and only moves its cursor.
     */
    public void playMusicItemInList(List<MediaItem> items, MediaItem normalizedItem, int mode) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "setMusic2");
        }
        int index = items == null ? PlayerItemHelper.indexOf(currentQueue.getItems(), normalizedItem, 0) : PlayerItemHelper.indexOf(items, normalizedItem, 0);
        playMusicListWithMode(items, index, mode);
    }

    /**
     * Never returns null: an empty queue yields a placeholder from createCategory, so callers such
     * as the broadcasts and onPlayerError can dereference the result.
     */
    public MediaItem getCurrentMediaItem() {
        MediaItem item = currentQueue.getCurrent();
        return item == null ? MediaItem.createCategory(getQueueType()) : item;
    }

    public void setLastPath(String lastPath) {
        this.lastPath = lastPath;
    }

    /**
     * The set the queued videos are played from: its name becomes the queue name (getLastPath).
     */
    public void setMediaSet(MediaSet mediaSet) {
        if (mediaSet != null) {
            this.lastPath = app.core.video.util.MediaSetUtils.getQueueName(mediaSet, null);
        }
    }

    /**
     * original true hands out the queue's own list, so changes to it affect the queue; false
     * returns a copy.
     */
    public List<MediaItem> getMediaList(boolean original) {
        if (original) {
            return currentQueue.getItems();
        }
        return new ArrayList<>(currentQueue.getItems());
    }

    /**
     * Leaving video mode resets both backups to 0 before the event is posted.
     */
    public void setVideoMode(boolean videoMode) {
        if (!videoMode) {
            positionBackup = 0;
            durationBackup = 0;
        }
        this.videoMode = videoMode;
        EventBus.getInstance().post(VideoModeChangedEvent.create(videoMode));
    }


    public int getQueueIndex() {
        return currentQueue.getCursor();
    }

    public void enableSleepTimer() {
        sleepTimerOn = true;
    }

    public int getPlayerPosition() {
        return player.getPosition();
    }

    public void setPlaybackSpeed(float speed) {
        player.setPlaybackRate(speed);
        EventBus.getInstance().post(VideoSpeedEvent.create(speed));
    }

    /**
     * Never returns null: an empty SurfaceTarget stands in when the player has no target.
     */
    public DisplayTarget getCurrentPlayInfo() {
        DisplayTarget displayTarget = player.getPlayer();
        return displayTarget == null ? SurfaceTarget.createEmpty() : displayTarget;
    }

    public void setPlaybackVolume(float left, float right) {
        player.setVolume(left, right);
    }


}
