/*
 * Runs one shared player: a PlayerQueue of Music holds the order and the cursor, a BassPlayer
 * plays the current item and reports back through the PlayerController callbacks, and listeners,
 * the app widget, the service notification and system broadcasts are told of changes. Most queue
 * operations follow one pattern. The queue is changed first. If the current music changed, the
 * previous-direction flag is cleared, pending play is cancelled and the new current music goes to
 * the player. The QueueResult then goes to applyResult for saving and notifying. Listener
 * callbacks are reposted to the main thread when called elsewhere. The queue loads in the
 * background at construction, and a play request made before then waits until loading finishes.
 */
package com.prisario.music.model.player.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.prisario.music.activity.base.MusicEventListener;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.PlayerQueue.QueueResult;
import com.prisario.music.service.MusicPlayService;
import com.lb.library.AppHolder;
import com.lb.library.CollectionUtils;
import com.lb.library.FileUtils;
import com.lb.library.FlagUtils;
import com.lb.library.Logger;
import com.lb.library.MainHandler;
import com.lb.library.ObjectUtils;
import com.lb.library.ToastUtils;
import com.lb.library.handler.TaskExecutor;
import com.lb.library.handler.TaskHandler;

import app.database2.BackgroundExecutor;
import app.database2.DatabaseManager;
import app.audio.effects.VisualizerController;
import app.player.core.BassPlayer;
import app.player.core.CompleteInfo;
import app.player.core.PlayerController;
import app.player.mode.PlayMode;
import app.player.mode.PlayModes;
import app.player.widget.MediaSessionManager;
import app.music.util.MusicPreferences;
import app.music.util.MusicSetUtil;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AudioController implements PlayerController {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * controller to another thread.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile AudioController instance;
    private final Context context;
    private final QueueSaver mediaNotifier;
    private final PlayRecordTracker playStats;

    /**
     * Iterated by the notify methods only after they have moved onto the main thread; addListener
     * keeps it free of duplicates.
     */
    private final List<MusicEventListener> listeners = new LinkedList<>();
    /**
     * Package-private so that LastPlayRestorer can fill the queue and read the player once loading
     * finishes.
     */
    final PlayerQueue<Music> playQueue = new PlayerQueue<>();
    final BassPlayer player = new BassPlayer();
    /**
     * Set by previous() when it moves the cursor, and read by the error-retry step in
     * setThreadPool to keep stepping backwards past failing music; cleared by clearPreviousFlag.
     */
    private boolean playingPrevious;
    /**
     * False until LastPlayRestorer has filled the queue; while false, play() only records the
     * request in playPending.
     */
    boolean queueLoaded;
    /**
     * Set by play() before the queue has loaded; LastPlayRestorer calls play() again once loading
     * ends, unless cancelPendingPlay has cleared this flag in the meantime.
     */
    boolean playPending;
    /**
     * When set, the next completed track stops through SleepTimer instead of advancing;
     * armSleepTimer sets it, and cancelPendingPlay and cancelSleepTimer clear it.
     */
    private boolean sleepTimerArmed;

    /**
     * Kept as one instance so that playDelayed, pause and pauseWithoutFade can remove it from the
     * main handler by reference.
     */
    private final Runnable delayedPlayTask = new Runnable() {
        @Override
        public void run() {
            AudioController.this.play();
        }
    };

    public static AudioController getInstance() {
        // The first check avoids locking on every call; the second, under the lock, stops two
        // threads that both saw null from creating two controllers.
        if (instance == null) {
            synchronized (AudioController.class) {
                if (instance == null)
                    instance = new AudioController();
            }
        }
        return instance;
    }

    private AudioController() {
        // Registered first, so that the player's state, progress and completion callbacks reach
        // this controller.
        player.setListener(this);
        context = AppHolder.getInstance().getApplication();
        mediaNotifier = new QueueSaver();
        playStats = new PlayRecordTracker();
        // The saved progress is read here on the constructing thread and handed to QueueLoader,
        // which uses it after the list has loaded.
        int[] lastPlayData = MusicPreferences.getInstance().getMusicProgress();
        MusicSet favoriteSet = new MusicSet(-9);
        // The database read runs off this thread; queueLoaded stays false until the resulting
        // LastPlayRestorer runs on the main thread.
        TaskExecutor.getInstance().execute(new QueueLoader(this, favoriteSet, lastPlayData));

    }

    /**
     * Replaces the queue with the given list when it differs, switches to shuffle if needed, and
     * plays the next item from cursor 0.
     */
    private void shuffleAndPlay(final List<Music> musicList) {
        if (Logger.DEBUG)
            Log.d("AudioController", "shuffle");
        if (!getAudioMode().isShuffle()) {
            // Set before the queue is reset, so that the reset and the moveToNext below both use
            // the shuffle mode.
            setAudioMode(PlayMode.create(0, 1));
        }
        // True when the given list differs from the queue's items, despite its name; only then is
        // the queue replaced, with the cursor at 0.
        final boolean equals = !ObjectUtils.equals(playQueue.getItems(), musicList);
        if (equals)
            playQueue.resetWithCursor(musicList, 0);

        // An empty list leaves the queue empty, so here the queue is refilled from the default set
        // before moving.
        ensureDefaultQueue();

        PlayerQueue.QueueResult queueResult = playQueue.moveToNext(false);
        // A replaced queue is always reported with its second flag forced true, keeping only the
        // move's data-changed flag.
        if (equals)
            queueResult = PlayerQueue.QueueResult.of(queueResult.isDataChanged(), true);
        // Only a real change of current music drops the backward retry direction and any pending
        // play or sleep timer.
        if (queueResult.isDataChanged()) {
            clearPreviousFlag();
            cancelPendingPlay();
        }

        // The volume-fade preference selects the mode given to the player, 5 when on and 1 when
        // off.
        if (MusicPreferences.getInstance().isVolumeFade()) {
            player.playMusic(getCurrentMusic(), 5);
        } else {
            player.playMusic(getCurrentMusic(), 1);
        }
        applyResult(queueResult);
    }

    /**
     * Turns a queue result into saves and notifications; nothing happens unless the operation
     * succeeded and changed the queue, the current music or both.
     */
    final void applyResult(PlayerQueue.QueueResult result) {
        if (Logger.DEBUG) {
            Log.i("AudioController", result.toString());
        }
        if (result.isSucceed() && (result.isQueueChanged() || result.isDataChanged())) {
            if (result.isQueueChanged()) {
                // A changed queue is saved and list listeners are told.
                mediaNotifier.scheduleSave();
                notifyPlaylistChanged();
                // When the current music also changed, notifyMusicChanged below updates the widget
                // itself, so the widget is updated here only for a queue-only change.
                if (!result.isDataChanged()) {
                    updateWidget();
                }
            }
            if (result.isDataChanged()) {
                // The notification refresh is sent only to a running service.
                if (MusicPlayService.isRunning()) {
                    MusicPlayService.sendAction(context, "ACTION_UPDATE_NOTIFICATION");
                }
                Music current = getCurrentMusic();
                notifyMusicChanged(current);
                sendMetaChangedBroadcast(current);
            }
        }
    }


    /**
     * Announces the current music under the widely used com.android.music meta-changed action,
     * with this package's name, for other apps on the device.
     */
    private void sendMetaChangedBroadcast(Music music) {
        Intent intent = new Intent("com.android.music.metachanged");
        intent.putExtra("id", music.getId());
        intent.putExtra("track", music.getTitle());
        intent.putExtra("album", music.getAlbum());
        intent.putExtra("artist", music.getArtist());
        intent.putExtra("duration", music.getDuration());
        intent.putExtra("package", context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Same extras as the meta-changed broadcast plus the playing flag, sent under the play-state
     * action.
     */
    private void sendPlayStateBroadcast(Music music, boolean isPlay) {
        Intent intent = new Intent("com.android.music.playstatechanged");
        intent.putExtra("id", music.getId());
        intent.putExtra("track", music.getTitle());
        intent.putExtra("album", music.getAlbum());
        intent.putExtra("artist", music.getArtist());
        intent.putExtra("duration", music.getDuration());
        intent.putExtra("package", context.getPackageName());
        intent.putExtra("playing", isPlay);
        context.sendBroadcast(intent);
    }

    /**
     * Runs the listeners and the widget update on the main thread, reposting itself there when
     * called from another thread.
     */
    private void notifyAudioModeChanged() {
        if (TaskExecutor.isMainThread()) {
            for (MusicEventListener listener : listeners) {
                listener.onPlayModeChanged();
            }
            updateWidget();
        } else {
            MainHandler.getInstance().runOnMain(new Runnable() {
                @Override
                public void run() {
                    AudioController.this.notifyAudioModeChanged();
                }
            });
        }
    }

    /**
     * A null set falls back to the new-tracks set; the database read runs on the calling thread,
     * so callers off the main thread use it for large sets.
     */
    final List<Music> loadMusicList(MusicSet set) {
        MusicSet availableSet = set == null ? MusicSetUtil.newTracksSet(context) : set;
        return DatabaseManager.getInstance().getMusics(availableSet);
    }

    private void clearPreviousFlag() {
        if (this.playingPrevious) {
            this.playingPrevious = false;
        }
    }

    /**
     * Guards next, previous, play and shuffleAndPlay: an empty queue is filled from the default
     * set with cursor 0, which also starts that music through setMusicQueue.
     */
    private void ensureDefaultQueue() {
        if (this.playQueue.size() == 0) {
            setMusicQueue(loadMusicList(null), 0);
        }
    }

    /**
     * Changes the flag on every queued item in memory only; music listeners hear of it only if the
     * current music's flag actually changed, while list listeners always do.
     */
    public void setAllFavorite(boolean isFavorite) {
        List<Music> musics = this.playQueue.getItems();
        boolean musicFavoriteChanged = getCurrentMusic().isFavorite() != isFavorite;
        for (Music music : musics) {
            if (music.isFavorite() != isFavorite) {
                music.setFavorite(isFavorite);
            }
        }
        if (musicFavoriteChanged) {
            notifyMusicChanged(getCurrentMusic());
        }
        notifyPlaylistChanged();
    }

    /**
     * Loads the set on a background thread when no list is given, then shuffles on the main
     * thread; with both arguments null it does nothing.
     */
    public void shufflePlay(final MusicSet musicSet, List<Music> musicList) {
        if (musicList == null) {
            if (musicSet != null) {
                // load the set off the main thread, then shuffle on the main thread
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final List<Music> loaded = AudioController.this.loadMusicList(musicSet);
                        MainHandler.getInstance().runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                AudioController.this.shuffleAndPlay(loaded);
                            }
                        });
                    }
                });
            }
        } else {
            shuffleAndPlay(musicList);
        }
    }

    /**
     * The play mode lives in the queue, which uses it to choose the next and previous items.
     */
    public PlayMode getAudioMode() {
        return this.playQueue.getPlayMode();
    }

    /**
     * Turns off resume-on-focus so the stop holds, then asks a running service to exit once the
     * player has stopped.
     */
    public void stopPlayback() {
        if (Logger.DEBUG) {
            Log.d("AudioController", "stop");
        }
        cancelPendingPlay();
        AudioFocusHelper.getInstance().setAutoPlayIfFocus(false);
        this.player.stop(false, new Runnable() {
            @Override
            public void run() {
                if (MusicPlayService.isRunning()) {
                    MusicPlayService.sendAction(AudioController.this.context, "opraton_action_exit");
                }
            }
        });
    }

    /**
     * Never returns null: an empty queue or unset cursor yields a placeholder from
     * Music.createUnknown, so callers can read fields without a null check.
     */
    public Music getCurrentMusic() {
        Music music = playQueue.getCurrent();
        if (music == null) {
            music = Music.createUnknown();
        }
        return music;
    }

    /**
     * Reorders two queue entries; applyResult reports whatever the queue says changed, including
     * the current music if the cursor was involved.
     */
    public void swapMusic(int i, int i2) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "swapMusic");
        }
        applyResult(this.playQueue.swapItems(i, i2));
    }

    /**
     * True returns the queue's own list, which callers share and can alter; false returns a copy
     * taken now.
     */
    public List<Music> getMusicList(boolean original) {
        return original ? this.playQueue.getItems() : new ArrayList(this.playQueue.getItems());
    }

    /**
     * Copies basic info from the given music into each queued entry the queue treats as equal, on
     * the calling thread, and returns the result so the caller can see what changed.
     */
    public PlayerQueue.QueueResult updateMusic(Music music) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "updateMusic");
        }
        PlayerQueue.QueueResult result = this.playQueue.replaceEqual(music, new PlayerQueue.ItemReplacer<Music>() {

            @Override
            public void replace(Music oldMusic, Music newMusic) {
                oldMusic.copyBasicInfo(newMusic);
            }
        });
        this.applyResult(result);
        return result;
    }

    public int getQueueSize() {
        return this.playQueue.getCount();
    }

    /**
     * Same matching as updateMusic with a caller-chosen replacer, but always applied on the main
     * thread, reposting itself when needed.
     */
    public void updateMusicWith(final Music music, final PlayerQueue.ItemReplacer<Music> updater) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "updateMusic2");
        }
        if (TaskExecutor.isMainThread()) {
            this.applyResult(this.playQueue.replaceEqual(music, updater));
        } else {
            MainHandler.getInstance().runOnMain(new Runnable() {
                @Override
                public void run() {
                    AudioController.this.updateMusicWith(music, updater);
                }
            });
        }
    }

    /**
     * Position as reported by the player, in the player's own units.
     */
    public int getCurrentPosition() {
        return this.player.getPlaybackPosition();
    }

    /**
     * The list form of updateMusic, routed through updateMusicsWith so it runs on the main thread.
     */
    public void updateMusicList(List<Music> musicList) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "updateMusic3");
        }
        updateMusicsWith(musicList, new PlayerQueue.ItemReplacer<Music>() {

            @Override
            public void replace(Music oldMusic, Music newMusic) {
                oldMusic.copyBasicInfo(newMusic);
            }
        });
    }

    public List<MusicEventListener> getListeners() {
        return listeners;
    }

    /**
     * Applies the replacer to each queued entry matching one of the given musics, moving to the
     * main thread first if needed.
     */
    public void updateMusicsWith(final List<Music> musicList, final PlayerQueue.ItemReplacer<Music> updater) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "updateMusic3");
        }
        if (TaskExecutor.isMainThread()) {
            this.applyResult(this.playQueue.replaceEqualItems(musicList, updater));
        } else {
            MainHandler.getInstance().runOnMain(new Runnable() {
                @Override
                public void run() {
                    AudioController.this.updateMusicsWith(musicList, updater);
                }
            });
        }
    }

    public float getSpeed() {
        return this.player.getSpeed();
    }

    /**
     * Builds a probe Music from the id alone and lets replaceEqual find the queued entries equal
     * to it, copying only the art path onto them.
     */
    public void updateMusicAlbum(final int i, final String str) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "updateMusicAlbum");
        }
        Music music = new Music(i);
        music.setAlbumArtPath(str);
        updateMusicWith(music, new PlayerQueue.ItemReplacer<Music>() {

            @Override
            public void replace(Music musicList, Music musicList2) {
                musicList.setAlbumArtPath(musicList2.getAlbumArtPath());
            }
        });
    }

    public int getCurrentIndex() {
        return this.playQueue.getCursor();
    }

    /**
     * The replacer ignores its second argument and writes the same path onto every matched entry.
     */
    public void updateMusicSetAlbum(List<Music> musicList, final String str) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "updateMusicSetAlbum");
        }
        updateMusicsWith(musicList, new PlayerQueue.ItemReplacer<Music>() {
            @Override
            public void replace(Music music, Music musicList2) {
                music.setAlbumArtPath(str);
            }
        });
    }

    public float getPitch() {
        return this.player.getPitch();
    }

    public boolean isPlaying() {
        return this.player.isPlaying();
    }

    /**
     * Falls back to the default set on an empty queue, then always reloads the current music in
     * the player, even when the cursor did not move.
     */
    public void next() {
        if (Logger.DEBUG) {
            Log.d("AudioController", "next");
        }
        ensureDefaultQueue();
        // False is passed here, whereas the completion handler passes true when a track ends.
        PlayerQueue.QueueResult result = this.playQueue.moveToNext(false);
        if (result.isDataChanged()) {
            clearPreviousFlag();
            cancelPendingPlay();
        }
        this.player.playMusic(getCurrentMusic(), 5);
        if (result.isDataChanged()) {
            applyResult(result);
        }
    }

    /**
     * Music-change listeners and the widget run on the main thread; calls from elsewhere are
     * reposted there.
     */
    public void notifyMusicChanged(final Music music) {
        if (TaskExecutor.isMainThread()) {
            for (MusicEventListener listener : listeners) {
                listener.onMusicChanged(music);
            }
            updateWidget();
        } else {
            MainHandler.getInstance().runOnMain(new Runnable() {
                @Override
                public void run() {
                    AudioController.this.notifyMusicChanged(music);
                }
            });
        }
    }

    public void notifyPlaylistChanged() {
        if (TaskExecutor.isMainThread()) {
            for (MusicEventListener listener : listeners) {
                listener.onMusicListChanged();
            }
        } else {
            MainHandler.getInstance().runOnMain(new Runnable() {
                @Override
                public void run() {
                    AudioController.this.notifyPlaylistChanged();
                }
            });
        }
    }

    /**
     * The widget refresh is a broadcast sent 50 ms later under the tag updateWidget;
     * FLAG_INCLUDE_STOPPED_PACKAGES lets it reach this package's receivers even while the package
     * is in the stopped state.
     */
    public void updateWidget() {
        if (Logger.DEBUG)
            Log.i("AudioController", "updateWidget");
        TaskHandler.postDelayed("updateWidget", new Runnable() {
            @Override
            public void run() {
                if (Logger.DEBUG)
                    Log.i("AudioController", "updateWidget2");
                Intent intent = new Intent("android.appwidget.action.APPWIDGET_UPDATE");
                intent.setPackage(context.getPackageName());
                intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                context.sendBroadcast(intent);
            }
        }, 50L);
    }

    /**
     * Removing the delayed play first keeps an earlier playDelayed from restarting playback after
     * this pause.
     */
    public void pause() {
        if (Logger.DEBUG) {
            Log.d("AudioController", "pause");
        }
        MainHandler.getInstance().removeCallbacks(this.delayedPlayTask);
        cancelPendingPlay();
        this.player.stopWithTimer();
    }

    /**
     * Same cancelling as pause, but the player is stopped through pauseModule rather than
     * stopWithTimer.
     */
    public void pauseWithoutFade() {
        if (Logger.DEBUG) {
            Log.d("AudioController", "pauseWithOutSlide");
        }
        MainHandler.getInstance().removeCallbacks(this.delayedPlayTask);
        cancelPendingPlay();
        this.player.pauseModule();
    }

    /**
     * Before the queue has loaded, the request is only remembered. After loading, an empty queue
     * or a music with no path gives a toast. If the player already holds the current music it
     * resumes; otherwise it starts that music.
     */
    public void play() {
        if (Logger.DEBUG) {
            Log.d("AudioController", "play");
        }
        if (!this.queueLoaded) {
            this.playPending = true;
            return;
        }
        cancelPendingPlay();
        ensureDefaultQueue();
        if (this.playQueue.size() == 0) {
            ToastUtils.show(this.context, R.string.list_is_empty);
            return;
        }
        Music currentMusic = getCurrentMusic();
        if (TextUtils.isEmpty(currentMusic.getPath())) {
            ToastUtils.show(this.context, R.string.invalid_music);
        } else if (this.player.hasMusic() && currentMusic.equals(this.player.getCurrentMusic())) {
            this.player.resume();
        } else {
            this.player.playMusic(currentMusic, 1);
        }
    }

    /**
     * Removing before posting keeps at most one delayed play queued; calling it again restarts the
     * delay.
     */
    public void playDelayed(long j) {
        MainHandler.getInstance().removeCallbacks(this.delayedPlayTask);
        MainHandler.getInstance().postDelayed(this.delayedPlayTask, j);
    }

    /**
     * Chooses by the player's current state, so a paused player goes through play() with its
     * deferral and checks.
     */
    public void togglePlayPause() {
        if (Logger.DEBUG) {
            Log.d("AudioController", "playOrPause");
        }
        if (isPlaying()) {
            pause();
        } else {
            this.play();
        }
    }

    /**
     * Effect listeners run on the main thread; the effect object is passed through unchanged.
     */
    public void notifyEffectChanged(final Object effect) {
        if (TaskExecutor.isMainThread()) {
            for (MusicEventListener listener : listeners) {
                listener.onEffectChanged(effect);
            }
        } else {
            MainHandler.getInstance().runOnMain(new Runnable() {
                @Override
                public void run() {
                    AudioController.this.notifyEffectChanged(effect);
                }
            });
        }
    }

    /**
     * Called by the player on play-state changes. On the main thread it updates the visualizer
     * capture setting, the listeners, the widget, the play-state broadcast and the service
     * notification.
     */
    @Override
    public void setPlaybackEnabled(final boolean playing) {
        if (TaskExecutor.isMainThread()) {
            VisualizerController.setKeepCapturedData(playing);
            for (MusicEventListener listener : this.listeners) {
                listener.onPlayStateChanged(playing);
            }
            this.updateWidget();
            this.sendPlayStateBroadcast(getCurrentMusic(), playing);
            MusicPlayService.sendAction(this.context, "ACTION_UPDATE_NOTIFICATION");
        } else {
            MainHandler.getInstance().runOnMain(new Runnable() {
                @Override
                public void run() {
                    AudioController.this.setPlaybackEnabled(playing);
                }
            });
        }
    }

    /**
     * Mirrors next(), but on a real move it marks the backward direction so that a failing track
     * is skipped backwards rather than forwards.
     */
    public void previous() {
        if (Logger.DEBUG) {
            Log.d("AudioController", "previous");
        }
        this.ensureDefaultQueue();
        PlayerQueue.QueueResult result = this.playQueue.moveToPrevious();
        if (result.isDataChanged()) {
            this.playingPrevious = true;
            this.cancelPendingPlay();
        }
        this.player.playMusic(this.getCurrentMusic(), 5);
        if (result.isDataChanged()) {
            this.applyResult(result);
        }
    }

    /**
     * Called by the player when a track finishes or fails. An armed sleep timer fires and ends the
     * call without advancing. A clean finish advances, and a failure shows a message and may retry
     * a neighbour after two seconds.
     */
    @Override
    public void setThreadPool(final CompleteInfo info) {
        if (Logger.DEBUG) {
            Log.e(AudioController.class.getSimpleName(), "onCompleted:" + info.toString());
        }

        // Only a clean finish drops the backward direction; after an error the retry below still
        // needs it.
        if (!info.hasError()) {
            this.clearPreviousFlag();
        }

        // Disarmed before firing, so the timer expires once and playback does not move on to the
        // next track.
        if (this.sleepTimerArmed) {
            this.sleepTimerArmed = false;
            SleepTimer.getInstance().onTimerExpired();
            return;
        }

        if (!info.hasError()) {
            PlayerQueue.QueueResult queueResult = this.playQueue.moveToNext(true);
            // When the queue cannot advance, the current music is handed to the player with mode
            // 12 instead of 5, and the result is rebuilt with its first flag set so applyResult
            // still reports it.
            if (queueResult.isSucceed()) {
                this.player.playMusic(this.getCurrentMusic(), 5);
            } else {
                this.player.playMusic(this.getCurrentMusic(), 12);
                queueResult = PlayerQueue.QueueResult.of(true, false);
            }
            this.applyResult(queueResult);
            return;
        }

        final Music failedMusic = info.getMusic();
        // A failed music with an empty title gives no toast. Otherwise the message resource is
        // picked by error code: 2, 1, or any other value.
        if (!TextUtils.isEmpty(failedMusic.getTitle())) {
            if (info.getError() == 2) {
                ToastUtils.show(this.context, this.context.getString(R.string.invalid_music_format, failedMusic.getTitle()));
            } else if (info.getError() == 1) {
                ToastUtils.show(this.context, this.context.getString(R.string.invalid_music_not_exists, failedMusic.getTitle()));
            } else {
                ToastUtils.show(this.context, this.context.getString(R.string.invalid_music, failedMusic.getTitle()));
            }
        }

        // The retry runs only if the player was playing when the failure happened, after 2000 ms,
        // under the tag that cancelPendingPlay cancels.
        if (info.isPlayingWhenComplete()) {
            TaskHandler.postDelayed("TAG_PLAY_NEXT", new Runnable() {
                @Override
                public void run() {
                    // Error code 3 replays the same current music instead of moving.
                    if (info.getError() == 3) {
                        AudioController.this.player.playMusic(AudioController.this.getCurrentMusic(), 5);
                        return;
                    }
                    // The retry steps in the direction of the last user move, backwards after
                    // previous() and forwards otherwise.
                    PlayerQueue.QueueResult queueResult = AudioController.this.playingPrevious ? AudioController.this.playQueue.moveToPrevious() : AudioController.this.playQueue.moveToNext(true);
                    if (Logger.DEBUG) {
                        Log.e("AudioController", "onError:" + queueResult.toString());
                    }
                    Music currentMusic = AudioController.this.getCurrentMusic();
                    // Playing goes on only if the move succeeded and reached a different music. If
                    // it failed or landed on the failed one again, that music is loaded with mode
                    // 12 and no notification is sent.
                    if (queueResult.isSucceed() && !ObjectUtils.equals(currentMusic, failedMusic)) {
                        AudioController.this.player.playMusic(currentMusic, 5);
                        AudioController.this.applyResult(queueResult);
                    } else {
                        AudioController.this.player.playMusic(currentMusic, 12);
                    }
                }
            }, 2000L);
        }
    }

    /**
     * Called by the player for each newly set music; tracking starts from the player's played time
     * at that moment.
     */
    @Override
    public void setMusic(Music music) {
        playStats.startTracking(music, player.getPlayedTime());
    }

    /**
     * When the removal changes the current music, the new current music is loaded with mode 1 if
     * playing or 8 if not, and an emptied queue stops playback entirely.
     */
    public void removeMusicAt(int index) {
        if (Logger.DEBUG)
            Log.d("AudioController", "removeMusic:position=" + index);
        QueueResult result = playQueue.removeAtIndex(index);
        if (result.isDataChanged()) {
            clearPreviousFlag();
            cancelPendingPlay();
            this.player.playMusic(this.getCurrentMusic(), isPlaying() ? 1 : 8);
            if (playQueue.size() == 0)
                stopPlayback();
        }
        applyResult(result);
    }

    /**
     * Progress updates go to listeners, play statistics and the media session, always on the main
     * thread.
     */
    @Override
    public void onStateChanged(final int progress, final int duration) {
        if (TaskExecutor.isMainThread()) {
            for (MusicEventListener listener : this.listeners) {
                listener.onProgressChanged(progress);
            }
            this.playStats.onProgress(progress, duration);
            MediaSessionManager.getInstance().setPosition(progress);
        } else {
            MainHandler.getInstance().runOnMain(new Runnable() {
                @Override
                public void run() {
                    AudioController.this.onStateChanged(progress, duration);
                }
            });
        }
    }

    /**
     * Looks the music up in the queue's items and removes by that index.
     */
    public void removeMusic(Music music) {
        if (Logger.DEBUG)
            Log.d("AudioController", "removeMusic:music=" + music.getPath());
        removeMusicAt(QueueUtils.indexOf(this.playQueue.getItems(), music));
    }

    /**
     * Bulk removal on the main thread; list listeners are told even when the result reports no
     * queue change, so they always refresh after this call.
     */
    public void removeMusics(final List<Music> list) {
        if (Logger.DEBUG)
            Log.d("AudioController", "removeMusic:musics=" + CollectionUtils.size(list));
        if (TaskExecutor.isMainThread()) {
            QueueResult result = this.playQueue.removeAll(list);
            if (result.isDataChanged()) {
                clearPreviousFlag();
                cancelPendingPlay();
                this.player.playMusic(getCurrentMusic(), isPlaying() ? 1 : 8);
                if (playQueue.size() == 0)
                    stopPlayback();
            }
            applyResult(result);
            if (!result.isQueueChanged())
                notifyPlaylistChanged();
        } else {
            MainHandler.getInstance().runOnMain(new Runnable() {
                @Override
                public void run() {
                    AudioController.this.removeMusics(list);
                }
            });
        }
    }

    public void removeListener(MusicEventListener musicEventListener) {
        this.listeners.remove(musicEventListener);
    }

    /**
     * Wraps the folder in a list and removes from it like removeMusicInFolders.
     */
    public void removeMusicInFolder(String folder) {
        this.removeMusicInFolders(CollectionUtils.listOf(folder));
    }

    /**
     * Removes every queued music whose file's parent directory path is exactly one of the given
     * folders, on the main thread.
     */
    public void removeMusicInFolders(final List<String> folders) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "removeMusicInFolders");
        }
        if (TaskExecutor.isMainThread()) {
            QueueResult result = this.playQueue.removeMatching(new PlayerQueue.IndexedMatcher<Music>() {
                @Override
                public boolean matches(Music musicList, int position) {
                    return folders.contains(FileUtils.getParentPath(musicList.getPath()));
                }
            });
            if (result.isDataChanged()) {
                this.clearPreviousFlag();
                this.cancelPendingPlay();
                // The current music is reloaded with mode 1 or 8 depending on playing state;
                // unlike removeMusics, an emptied queue does not call stopPlayback here.
                this.player.playMusic(this.getCurrentMusic(), this.isPlaying() ? 1 : 8);
            }
            this.applyResult(result);
            if (!result.isQueueChanged()) {
                this.notifyPlaylistChanged();
            }
        } else {
            MainHandler.getInstance().runOnMain(new Runnable() {
                @Override
                public void run() {
                    AudioController.this.removeMusicInFolders(folders);
                }
            });
        }
    }

    /**
     * Only schedules a queue save through mediaNotifier.
     */
    public void cancelNotification() {
        mediaNotifier.scheduleSave();
    }

    public void seekTo(int position, boolean fadePlayNow) {
        if (Logger.DEBUG)
            Log.e("devuser", "seek :" + position);
        player.seekTo(position, fadePlayNow);
    }

    /**
     * Offsets from the player's current position and clamps at zero; position 3000 with offset
     * -5000 seeks to 0.
     */
    public void seekBy(int offset, boolean fadePlayNow) {
        int position = this.player.getPlaybackPosition() + offset;
        if (position < 0) {
            position = 0;
        }
        if (Logger.DEBUG) {
            Log.e("devuser", "seekBy :" + position);
        }
        this.player.seekTo(position, fadePlayNow);
    }

    /**
     * The toast text is built from the old and the new mode, so it must be computed before the
     * queue takes the new mode.
     */
    public void setAudioMode(PlayMode mode) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "setAudioMode");
        }
        ToastUtils.show(this.context, PlayModes.getModeTitle(this.playQueue.getPlayMode(), mode));
        this.playQueue.setPlayMode(mode);
        // The new mode is saved to preferences as well as set on the queue, then mode listeners
        // and the widget are told.
        PlayModes.saveMode(mode);
        this.notifyAudioModeChanged();
    }

    public void setShuffleEnabled(boolean isShuffle) {
        player.setEffectEnabled(isShuffle);
    }

    public void setRepeatEnabled(boolean isRepeat) {
        player.setGaplessPlayback(isRepeat);
    }

    public void addListener(MusicEventListener musicEventListener) {
        if (!this.listeners.contains(musicEventListener)) {
            this.listeners.add(musicEventListener);
        }
    }

    /**
     * Loads the set on the calling thread and makes the given music current within it.
     */
    public QueueResult setMusicFromSet(MusicSet musicSet, Music music) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "setMusic4");
        }
        return setMusicInList(loadMusicList(musicSet), music);
    }

    /**
     * Queues a positive copy of the music, never the caller's object; if adding changed the
     * current music, the player loads it with mode 12.
     */
    public void appendMusic(Music music) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "appendMusic1");
        }
        ToastUtils.show(context, QueueUtils.formatCount(context, R.string.enqueue_msg_count, 1));
        QueueResult result = playQueue.add(music.createPositiveCopy());
        if (result.isDataChanged()) {
            clearPreviousFlag();
            cancelPendingPlay();
            this.player.playMusic(getCurrentMusic(), 12);
        }
        applyResult(result);
    }

    /**
     * A null list is loaded from the set on the calling thread before the lookup.
     */
    public QueueResult setMusicWithPosition(MusicSet musicSet, List<Music> list, Music music, int position) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "setMusic5");
        }
        if (list == null) {
            list = loadMusicList(musicSet);
        }
        return setMusicInListWithMode(list, music, position);
    }

    /**
     * Copies each music first, so the toast count equals the number of items handed to addAll.
     */
    public void appendMusics(List<Music> musicList) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "appendMusic2");
        }
        List<Music> list = new ArrayList<>(musicList.size());
        for (Music next : musicList) {
            list.add(next.createPositiveCopy());
        }
        ToastUtils.show(context, QueueUtils.formatCount(context, R.string.enqueue_msg_count, list.size()));
        QueueResult result = playQueue.addAll(list);
        if (result.isDataChanged()) {
            clearPreviousFlag();
            cancelPendingPlay();
            this.player.playMusic(getCurrentMusic(), 12);
        }
        applyResult(result);
    }

    /**
     * Default mode 2, which setMusicQueueWithMode rewrites when volume fade is on.
     */
    public QueueResult setMusicQueue(List<Music> list, int position) {
        return setMusicQueueWithMode(list, position, 2);
    }

    /**
     * Inserts a negative copy right after the cursor so it plays next; the player reload and
     * notifications follow the same path as appendMusic.
     */
    public void appendMusicToNext(Music music) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "appendMusicToNext");
        }
        ToastUtils.show(context, QueueUtils.formatCount(context, R.string.enqueue_msg_count, 1));
        QueueResult result = playQueue.addAfterCursor(music.createNegativeCopy());
        if (result.isDataChanged()) {
            clearPreviousFlag();
            cancelPendingPlay();
            this.player.playMusic(getCurrentMusic(), 12);
        }
        applyResult(result);
    }

    /**
     * Replaces the queue with the list at the position, or just moves the cursor in the current
     * queue when the list is null; a change of current music starts it with the given mode.
     */
    public QueueResult setMusicQueueWithMode(List<Music> list, int position, int mode) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "setMusic1");
        }
        if (MusicPreferences.getInstance().isVolumeFade()) {
            // With fade on, flag 2 is swapped for flags 4 and 1, and any other mode simply gains
            // flag 4; for example the default mode 2 becomes 4 plus 1.
            if (FlagUtils.hasFlag(mode, 2)) {
                mode = FlagUtils.addFlags(FlagUtils.removeFlag(mode, 2), 4, 1);
            } else {
                mode = FlagUtils.addFlags(mode, 4);
            }
        }
        QueueResult result = list == null ? playQueue.setCursor(position): playQueue.resetWithCursor(list, position);
        if (result.isDataChanged()) {
            clearPreviousFlag();
            cancelPendingPlay();
            player.playMusic(getCurrentMusic(), mode);
        }
        applyResult(result);
        return result;
    }

    /**
     * Same as appendMusicToNext for a list, with one negative copy per item inserted after the
     * cursor.
     */
    public void appendMusicsToNext(List<Music> musicList) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "appendMusicToNext");
        }
        List<Music> list = new ArrayList<>(musicList.size());
                for (Music next : musicList) {
                        list.add(next.createNegativeCopy());
                    }
        ToastUtils.show(context, QueueUtils.formatCount(context, R.string.enqueue_msg_count, list.size()));
        QueueResult result = playQueue.addAllAfterCursor(list);
        if (result.isDataChanged()) {
            clearPreviousFlag();
            cancelPendingPlay();
            this.player.playMusic(getCurrentMusic(), 12);
        }
        applyResult(result);
    }

    /**
     * Mode 2 is the same default that setMusicQueue uses.
     */
    public QueueResult setMusicInList(List<Music> list, Music music) {
        return setMusicInListWithMode(list, music, 2);
    }

    /**
     * Called by every operation that changes the current music. It drops a play deferred until
     * loading, cancels the two-second error retry and disarms an armed sleep timer with a toast.
     */
    public void cancelPendingPlay() {
        if (this.playPending) {
            this.playPending = false;
        }
        TaskHandler.cancel("TAG_PLAY_NEXT");
        if (this.sleepTimerArmed) {
            this.sleepTimerArmed = false;
            SleepTimer.getInstance().cancelTimer();
            ToastUtils.show(this.context, R.string.sleep_close);
        }
    }

    /**
     * With a null list the music is found in the current queue, so only the cursor moves;
     * otherwise its index in the new list becomes the start position.
     */
    public QueueResult setMusicInListWithMode(List<Music> list, Music music, int mode) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "setMusic2");
        }
        int position = 0;
        if (list == null) {
            position = QueueUtils.indexOf(this.playQueue.getItems(), music);
        } else {
            position = QueueUtils.indexOf(list, music);
        }
        return setMusicQueueWithMode(list, position, mode);
    }

    /**
     * Keeps only queue entries also in the given list, on the main thread; playing state is read
     * before retainAll so the reload keeps it.
     */
    public void filterMusic(final List<Music> list) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "checkMusic");
        }
        if (TaskExecutor.isMainThread()) {
            final boolean playing = isPlaying();
            QueueResult result = playQueue.retainAll(list);
            if (result.isDataChanged()) {
                ToastUtils.show(context, R.string.filter_playing_song_tips);
                // The OR gives 1|4 = 5 when playing and 8|4 = 12 when not.
                player.playMusic(getCurrentMusic(), (playing ? 1 : 8) | 4);
            }
            applyResult(result);
            if (!result.isQueueChanged()) {
                notifyPlaylistChanged();
            }
        } else {
            MainHandler.getInstance().runOnMain(new Runnable() {
                @Override
                public void run() {
                    AudioController.this.filterMusic(list);
                }
            });
        }
    }

    /**
     * Applied to the player immediately but saved only when asked; the effect event carries both
     * the new speed and the current pitch as progress values.
     */
    public void setSpeed(float speed, boolean save) {
        this.player.setSpeed(speed);
        if (save) {
            MusicPreferences.getInstance().setPlaySpeed(speed);
        }
        this.notifyEffectChanged(new PlaybackEffectUtil.PlaybackEffect(PlaybackEffectUtil.speedToProgress(speed), PlaybackEffectUtil.pitchToProgress(this.getPitch()), 1));
    }

    /**
     * Makes the next track completion stop playback through SleepTimer; see setThreadPool.
     */
    public void armSleepTimer() {
        this.sleepTimerArmed = true;
    }

    /**
     * Flags and pending play are reset before clearing; if the current music changed, the player
     * gets the placeholder from getCurrentMusic with mode 8.
     */
    public void clearMusic() {
        if (Logger.DEBUG) {
            Log.d("AudioController", "clearMusic");
        }
        this.clearPreviousFlag();
        this.cancelPendingPlay();
        QueueResult result = this.playQueue.clear();
        if (result.isDataChanged()) {
            this.player.playMusic(this.getCurrentMusic(), 8);
        }
        this.applyResult(result);
    }

    /**
     * Mirror of setSpeed: the event carries the current speed with the new pitch, and a final
     * argument of 2 instead of 1.
     */
    public void setPitch(float pitch, boolean save) {
        this.player.setPitch(pitch);
        if (save) {
            MusicPreferences.getInstance().setPlayPitch(pitch);
        }
        this.notifyEffectChanged(new PlaybackEffectUtil.PlaybackEffect(PlaybackEffectUtil.speedToProgress(this.getSpeed()), PlaybackEffectUtil.pitchToProgress(pitch), 2));
    }

    /**
     * Turns the timer off with no toast, unlike the disarm in cancelPendingPlay; playback goes on.
     */
    public void cancelSleepTimer() {
        if (this.sleepTimerArmed) {
            this.sleepTimerArmed = false;
            SleepTimer.getInstance().cancelTimer();
        }
    }

    /**
     * Always saves, by delegating to applyStereoVolume with save set to true.
     */
    public void setStereoVolume(float left, float right) {
        this.applyStereoVolume(left, right, true);
    }

    /**
     * Rejects null or id -1 with a toast and returns false. Otherwise it flips the flag on the
     * given object, writes it to the database, and copies it to equal queue entries, which may be
     * different objects.
     */
    public boolean toggleFavorite(Music music) {
        if (music == null || music.getId() == -1) {
            ToastUtils.show(this.context, R.string.list_is_empty);
            return false;
        }
        music.setFavorite(!music.isFavorite());
        if (music.isFavorite()) {
            DatabaseManager.getInstance().addMusicToPlaylist(music.getId(), 1);
        } else {
            DatabaseManager.getInstance().removeMusicFromPlaylist(music.getId(), 1);
        }
        this.updateMusicWith(music, new PlayerQueue.ItemReplacer<Music>() {
            @Override
            public void replace(Music oldMusic, Music newMusic) {
                oldMusic.setFavorite(newMusic.isFavorite());
            }
        });
        notifyPlaylistChanged();
        return true;
    }

    /**
     * Left and right values go to the player's applyEqualizer, which is told whether to save them.
     */
    public void applyStereoVolume(float left, float right, boolean save) {
        this.player.applyEqualizer(left, right, save);
    }

}
