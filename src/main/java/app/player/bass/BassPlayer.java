/*
 * Drives a BassPlayerSource engine for audio and video playback. Setters and seekTo record
 * requested values in the shared PlaybackState on the calling thread, then queue a prioritized
 * task on a single-thread SerialExecutor that works on the engine while holding one lock. play and
 * pause run directly on the caller's thread under the same lock. Results return as messages to a
 * main-thread handler, which forwards them to the PlayerCallback and runs a one-second progress
 * timer while playing. play, pause and setFadeVolume implement the fader's callback.
 */
package app.player.bass;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.PlayerEngine;
import com.prisario.mediaplayer.player.module.PlayerItemHelper;
import com.prisario.mediaplayer.player.module.VolumeFader;
import com.lb.library.ExceptionUtil;
import com.lb.library.Logger;

import app.core.video.event.player.VideoProgressEvent;
import app.media.player.model.event.PlayStateEvent;
import app.playback.serial.SerialExecutor;
import app.music.util.MusicPreferences;
import app.video.util.VideoPrefs;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BassPlayer implements VolumeFader.Callback {
    /**
     * Receives engine and task events on the main looper, so every listener call happens on the
     * main thread; it also owns the progress timer.
     */
    static class PlayerHandler extends Handler {
        private Timer timer;
        private boolean playing;
        PlayerCallback listener;
        BassPlayer player;

        PlayerHandler(BassPlayer player) {
            super(Looper.getMainLooper());
            this.player = player;
        }

        private void startTimer() {
            if (Logger.DEBUG) {
                Log.e(TAG, "startTimer");
            }
            // Only one timer exists at a time, so repeated playing reports do not stack timers; it
            // fires at once and then every 1000 ms on the timer's own thread.
            if (timer == null) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // In video mode, a position outside the backup window (before the saved
                        // start or past the saved end) is pulled back to the saved start instead
                        // of being reported.
                        if (AudioController.getInstance().isVideoMode() &&
                                (player.getPosition() > AudioController.getInstance().getDurationBackup() || player.getPosition() < AudioController.getInstance().getPositionBackup())) {
                            player.seekTo(AudioController.getInstance().getPositionBackup(), false);
                        } else {
                            // The message hop delivers progress on the main thread.
                            obtainMessage(MSG_PROGRESS, VideoProgressEvent.of(player.getPosition())).sendToTarget();
                        }
                    }
                }, 0, 1000);
            }
        }

        private void stopTimer() {
            if (Logger.DEBUG) {
                Log.e(TAG, "stopTimer");
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        public void setListener(PlayerCallback listener) {
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            if (Logger.DEBUG) {
                Log.i(TAG, "handleMessage:" + msg.what);
            }
            switch (msg.what) {
                case MSG_IS_PLAYING:
                    // An explicit Boolean payload wins; the empty messages sent in this class fall
                    // back to asking the player.
                    playing = msg.obj != null && msg.obj instanceof Boolean ? (Boolean) msg.obj : player.isPlaying();
                    if (playing) {
                        startTimer();
                    } else {
                        stopTimer();
                    }
                    if (listener != null) {
                        listener.setPlaying(playing);
                    }
                    break;
                case MSG_COMPLETED:
                    // Refreshes the playing state and the timer before the listener releases.
                    sendEmptyMessage(MSG_IS_PLAYING);
                    if (listener != null) {
                        listener.release();
                    }
                    break;
                case MSG_ERROR:
                    if (Logger.DEBUG) {
                        Logger.error("dev", "msg_error");
                    }
                    if (listener != null) {
                        ErrorState errorState = (ErrorState) msg.obj;
                        listener.onPlayerError(errorState);
                        listener.setMediaInfo(VideoProgressEvent.of(player.getPosition()));
                    }
                    sendEmptyMessage(MSG_IS_PLAYING);
                    break;
                case MSG_ERROR_SYSTEM:
                    if (Logger.DEBUG) {
                        Logger.error("dev", "msg_error_system");
                    }
                    if (listener != null) {
                        // System errors carry their codes in arg1 and arg2 and reuse the last
                        // playing flag this handler saw.
                        ErrorState errorState = ErrorState.create(playing, msg.arg1, msg.arg2);
                        listener.onPlayerError(errorState);
                        listener.setMediaInfo(VideoProgressEvent.of(player.getPosition()));
                    }
                    sendEmptyMessage(MSG_IS_PLAYING);
                    break;
                case MSG_PROGRESS: {
                    if (listener != null) {
                        listener.setMediaInfo((VideoProgressEvent) msg.obj);
                    }
                    break;
                }

                case MSG_PREPARED: {
                    if (listener != null) {
                        listener.onStateChanged(PlayStateEvent.of(msg.arg1));
                    }
                    break;
                }
                case MSG_SET_DATA_SOURCE_END: {
                    // arg1 is 0 when sent before loading and 1 after, so prepareItem sees true
                    // first and false once loading is done, when the position is also pushed.
                    boolean dataResource = msg.arg1 == 0;
                    if (listener != null) {
                        listener.prepareItem((MediaItem) msg.obj, dataResource);
                        if (!dataResource) {
                            listener.setMediaInfo(VideoProgressEvent.of(player.getPosition()));
                        }
                    }
                    break;
                }
                case MSG_SET_DATA_SOURCE_BEGIN:
                    if (listener != null) {
                        // arg1 1 means the item equals the one already loaded.
                        listener.playItem((MediaItem) msg.obj, msg.arg1 == 1);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Message codes passed between the worker tasks, the timer and the handler.
     */
    private static final int MSG_IS_PLAYING = 1;
    private static final int MSG_COMPLETED = 4;
    private static final int MSG_PROGRESS = 3;
    private static final int MSG_ERROR = 5;
    private static final int MSG_ERROR_SYSTEM = 6;
    private static final int MSG_SET_DATA_SOURCE_END = 7;
    private static final int MSG_PREPARED = 2;
    private static final int MSG_SET_DATA_SOURCE_BEGIN = 8;

    /**
     * Base priority unit: shifted values give seek 16, playNext and resume 32, and setDataSource
     * 64, while stop uses 48. A new task cancels queued and running tasks at or below its own
     * priority, and -1 configuration tasks are never dropped.
     */
    private static final int TASK_NORMAL = 1;

    private static final String TAG = "BassPlayer";


    /**
     * Shared with the engine: commands write requested values here first, and the queued task then
     * applies them.
     */
    private PlaybackState state = new PlaybackState();
    private final PlayerHandler handler = new PlayerHandler(this);
    private final BassPlayerSource bassEngine;

    /**
     * Not final, because setDataSource may replace it.
     */
    private SerialExecutor serialExecutor = new SerialExecutor();
    /**
     * Guards every engine call made from the executor and from play and pause; being reentrant, it
     * can be locked again by the thread that already holds it.
     */
    private Lock lock = new ReentrantLock();

    private VolumeFader playerModule;


    /**
     * Both flags are reset whenever a new data source is set.
     */
    public boolean prepared = false;
    public boolean completed = false;
    /**
     * Set by the controller when an error with extra Integer.MIN_VALUE stopped playback.
     */
    public boolean errorStop = false;

    public BassPlayer() {
        // The engine receives the same handler and state object as this player.
        this.bassEngine = new BassPlayerSource(handler, state);
        playerModule = new VolumeFader(this);
        // Fading follows the user preference, read once at construction.
        playerModule.setEnabled(MusicPreferences.getInstance().isVolumeFade());
    }

    /**
     * Pauses through the fader: audio items fade out, while null or non-audio items pause at once.
     */
    private void playCurrentItem() {
        final MediaItem item = state.getItem();
        if (item == null || !item.isAudio()) {
            playerModule.pause();
        } else {
            playerModule.pauseWithFade();
        }
    }

    private void resumeCurrent() {
        // When the engine refuses playback the call pauses instead; otherwise audio fades in and
        // other media start at once.
        if (PlayerEngine.getInstance().canPlay()) {
            MediaItem item = state.getItem();
            if (item != null && item.isAudio()) {
                playerModule.playWithFade();
            } else {
                playerModule.play();
            }
        } else {
            playerModule.pause();
        }
    }


    /**
     * The selected-track slot doubles as a pending seek target; it is reset to -1 unless it is 0,
     * and both 0 and -1 make getPosition ask the engine.
     */
    private void clearPendingSeek() {
        if (state.getSelectedTrack() != 0) {
            state.setSelectedTrack(-1);
        }
    }

    public void seekTo(final int position, final boolean playAfter) {
        if (Logger.DEBUG) {
            Log.e(TAG, "seekTo");
        }
        // Stored before queuing so getPosition reports the target at once; e.g. seekTo(30000)
        // reports 30000 until the task seeks and clears it.
        state.setSelectedTrack(position);
        serialExecutor.execute(new SerialExecutor.SerialTask(TASK_NORMAL << 4) {
            @Override
            public void onRun() {
                try {
                    lock.lock();
                    // The seek is skipped when the engine is not ready, but the pending target is
                    // still cleared and a progress report is sent.
                    if (bassEngine.isReady()) {
                        bassEngine.seekTo(position);
                    }
                    clearPendingSeek();
                    handler.obtainMessage(MSG_PROGRESS, VideoProgressEvent.of(getPosition())).sendToTarget();
                } catch (Exception e) {
                    handler.sendEmptyMessage(MSG_IS_PLAYING);
                    if (Logger.DEBUG) {
                        Log.e(TAG, "seek failed:" + ExceptionUtil.describe(e));
                    }
                } finally {
                    lock.unlock();
                }
                // Resuming happens after the lock is released.
                if (playAfter) {
                    resumeCurrent();
                }
            }
        });

    }


    /**
     * 应用当前的AudioTrackInfo中记录的待使用track；
     */
    public void setEqualizer(int selectedIndex) {
        // Priority -1 keeps this track change from being dropped by later commands and from
        // cancelling queued ones.
        state.selectTrack(selectedIndex);
        serialExecutor.execute(new SerialExecutor.SerialTask(-1) {

            @Override
            public void onRun() {
                try {
                    lock.lock();
                    bassEngine.applyTrackSelection();
                    handler.sendEmptyMessage(MSG_IS_PLAYING);
                } catch (Exception e) {
                    handler.sendEmptyMessage(MSG_IS_PLAYING);
                    if (Logger.DEBUG) {
                        Log.e(TAG, "setDisplay failed:" + ExceptionUtil.describe(e));
                    }
                } finally {
                    lock.unlock();
                }
            }
        });
    }


    public void setDataSource(final MediaItem item, final int playType) {
        // Without a usable path the player stops, rewinds and loads nothing.
        if (item == null || TextUtils.isEmpty(item.getPath())) {
            stop(true, null);
            return;
        }
        clearPendingSeek();

        // The video-mode position clamping in the progress timer is switched off for every new
        // source.
        AudioController.getInstance().setVideoMode(false);
        // same decides, in the task below, between a full reload and reusing the loaded engine.
        final boolean same = PlayerItemHelper.isSameItem(state.getItem(), item);
        if (!same) {
            // When the previous item has status -7, the engine is released and the executor is
            // replaced. Tasks already queued on the old executor are not cancelled by later tasks,
            // but the shared lock still keeps them from running alongside the new ones.
            if (state.getItem() != null && state.getItem().getStatus() == -7) {
                bassEngine.release2();
                serialExecutor = new SerialExecutor();
            }
        }
        state.setItem(item);
        prepared = false;
        completed = false;
        serialExecutor.execute(new SerialExecutor.SerialTask((TASK_NORMAL << 6)) {
            @Override
            public void onRun() {
                try {
                    // The begin message is sent before taking the lock, so listeners learn about
                    // the item even while another task holds the engine.
                    handler.obtainMessage(MSG_SET_DATA_SOURCE_BEGIN, same ? 1 : 0, 0, item).sendToTarget();
                    lock.lock();
                    // A reload happens when the engine is not ready or the item has changed.
                    if (!bassEngine.isReady() || !same) {
                        // Stopping first frees the engine before the new item is loaded.
                        bassEngine.stop();
                        handler.obtainMessage(MSG_SET_DATA_SOURCE_END, 0, 0, item).sendToTarget();
                        boolean missingFile = item.isMissing();
                        boolean loadItem = bassEngine.load(item);
                        if (item.isVideo() && loadItem) {
                            if (VideoPrefs.getInstance().getResumePlayMode() != 1) { // 跳转到记录的播放位置
                                // A saved start equal to the duration restarts from 0 rather than
                                // at the very end.
                                int seekIndex = item.getStartTime() == item.getDuration() ? 0 : item.getStartTime();
                                // seekTo only queues a priority-16 task, which cannot cancel this
                                // running priority-64 task and runs after it ends.
                                seekTo(seekIndex, false);
                            } else {
                                seekTo(0, false);
                            }

                        }
                        // Sent after loading, whether or not loading succeeded.
                        handler.obtainMessage(MSG_SET_DATA_SOURCE_END, 1, 0, item).sendToTarget();
                        // A failed load reports an error unless a newer task superseded this one;
                        // the error's playing flag is true for play types 1 and 2.
                        if (!loadItem && !isCancelled()) {
                            handler.obtainMessage(
                                    MSG_ERROR, ErrorState.create((playType == 1 || playType == 2),
                                            1, 1)).sendToTarget();
                            return;
                        }
                        // A superseded load stops the engine, except when the file was already
                        // missing before loading. When not superseded, play types 1 and 2 start
                        // playback, and the engine is stopped only if cancellation arrived
                        // meanwhile.
                        if (isCancelled()) {
                            if (missingFile) return;
                        } else {
                            if (playType == 1 || playType == 2) {
                                resumeCurrent();
                            }
                            if (!isCancelled()) return;
                        }
                        bassEngine.stop();
                        return;
                    }
                    // From here on the engine is ready and the item is the same; type 2 toggles,
                    // with a fade-out pause when playing and a resume otherwise.
                    if (playType == 2) {
                        if (isPlaying()) {
                            playCurrentItem();
                        } else {
                            resumeCurrent();
                        }
                    } else if (playType == 1 && (!isPlaying()) && same) {
                        // Resume mode 1 restarts from the beginning before playing.
                        if (VideoPrefs.getInstance().getResumePlayMode() == 1) {
                            seekTo(0, false);
                        }
                        resumeCurrent();
                        handler.obtainMessage(MSG_SET_DATA_SOURCE_END, 1, 0, item).sendToTarget();
                    } else if (playType == 0 && same) {
                        if (VideoPrefs.getInstance().getResumePlayMode() == 1) {
                            seekTo(0, true);
                        }
                    }
                    // If a newer task cancelled this one while it ran, the engine is stopped.
                    if (!isCancelled()) return;
                    bassEngine.stop();

                } catch (Exception e) {
                    // Cancelled tasks stay silent, so a superseded load does not surface an error.
                    if (!isCancelled()) {
                        handler.obtainMessage(
                                MSG_ERROR, ErrorState.create((playType == 1 || playType == 2),
                                        1, 1)).sendToTarget();
                    }
                    if (Logger.DEBUG) {
                        Log.e(TAG, "setDataSource failed:" + ExceptionUtil.describe(e));
                    }
                } finally {
                    lock.unlock();
                }
            }
        });
    }


    public void setDisplay(DisplayTarget surfaceView) {
        if (Logger.DEBUG) {
            Log.e(TAG, "setDisplay");
        }
        state.setDisplayTarget(surfaceView);
        // Priority -1, so surface attachment is never dropped by later commands.
        serialExecutor.execute(new SerialExecutor.SerialTask(-1) {

            @Override
            public void onRun() {
                try {
                    lock.lock();
                    bassEngine.attachSurface();
                } catch (Exception e) {
                    handler.sendEmptyMessage(MSG_IS_PLAYING);
                    if (Logger.DEBUG) {
                        Log.e(TAG, "setDisplay failed:" + ExceptionUtil.describe(e));
                    }
                } finally {
                    lock.unlock();
                }
            }
        });
    }

    public void setListener(PlayerCallback listener) {
        handler.setListener(listener);
    }

    public void setPlaybackRate(float speed) {
        this.state.setPlaybackSpeed(speed);
        // Priority -1, like the other configuration tasks; after the speed is applied, the playing
        // state is re-reported.
        serialExecutor.execute(new SerialExecutor.SerialTask(-1) {

            @Override
            public void onRun() {
                try {
                    lock.lock();
                    bassEngine.applyPlaybackSpeed();
                    handler.sendEmptyMessage(MSG_IS_PLAYING);
                } catch (Exception e) {
                    handler.sendEmptyMessage(MSG_IS_PLAYING);
                    if (Logger.DEBUG) {
                        Log.e(TAG, "setDisplay failed:" + ExceptionUtil.describe(e));
                    }
                } finally {
                    lock.unlock();
                }
            }
        });
    }

    public void setVolume(float left, float right) {
        // Gains are stored at once and applied later in the queued task.
        state.setGains(left, right);
        serialExecutor.execute(new SerialExecutor.SerialTask(-1) {

            @Override
            public void onRun() {
                try {
                    lock.lock();
                    bassEngine.applyVolume();
                } catch (Exception e) {
                    handler.sendEmptyMessage(MSG_IS_PLAYING);
                    if (Logger.DEBUG) {
                        Log.e(TAG, "setVolume failed:" + ExceptionUtil.describe(e));
                    }
                } finally {
                    lock.unlock();
                }
            }
        });
    }

    public void stop(final boolean isResetPosition, final Runnable callBack) {
        if (Logger.DEBUG) {
            Log.e(TAG, "stop");
        }
        clearPendingSeek();
        // Priority 48 drops queued seeks, resumes, playNext tasks and earlier stops, but not a
        // pending setDataSource.
        serialExecutor.execute(new SerialExecutor.SerialTask(48) {

            @Override
            public void onRun() {
                try {
                    lock.lock();
                    // When the engine is not ready nothing happens, including the callback, which
                    // is otherwise posted to the main thread.
                    if (bassEngine.isReady()) {
                        if (bassEngine.isPlaying()) {
                            bassEngine.pause2();
                            handler.sendEmptyMessage(MSG_IS_PLAYING);
                        }
                        if (isResetPosition) {
                            bassEngine.seekTo(0);
                        }
                        if (callBack != null) {
                            handler.post(callBack);
                        }
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(MSG_IS_PLAYING);
                    if (Logger.DEBUG) {
                        Log.e(TAG, "stop failed:" + ExceptionUtil.describe(e));
                    }
                } finally {
                    lock.unlock();
                }
            }
        });
    }


    @Override
    public void play() {
        if (Logger.DEBUG) {
            Log.e(TAG, "play");
        }
        clearPendingSeek();
        // Runs on the calling thread instead of the executor, but waits for any task holding the
        // lock.
        try {
            lock.lock();
            // Only a ready, paused engine is started; calling this while already playing does
            // nothing.
            if (bassEngine.isReady()) {
                if (!isPlaying()) {
                    //如果重新播放，取消静音
                    state.setMasterVolume(1);
                    bassEngine.applyVolume();
                    bassEngine.play2();
                    handler.sendEmptyMessage(MSG_IS_PLAYING);
                }
            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Log.e(TAG, "play failed:" + ExceptionUtil.describe(e));
            }
            handler.sendEmptyMessage(MSG_IS_PLAYING);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void pause() {
        if (Logger.DEBUG) {
            Log.e(TAG, "pause");
        }
        clearPendingSeek();
        try {
            lock.lock();
            if (bassEngine.isReady()) {
                // Only pauses a ready engine that is playing.
                if (isPlaying()) {
                    bassEngine.pause2();
                    handler.sendEmptyMessage(MSG_IS_PLAYING);
                }
            }
        } catch (Exception e) {
            handler.sendEmptyMessage(MSG_IS_PLAYING);
            if (Logger.DEBUG) {
                Log.e(TAG, "pause failed:" + ExceptionUtil.describe(e));
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void setFadeVolume(float volume) {
        state.setMasterVolume(volume);
        bassEngine.applyVolume();
    }

    public AudioTrackInfo getPlaybackInfo() {
        return state.getTrackManager();
    }

    public int getPosition() {
        // Returns 0 when not ready; a positive pending seek target wins over the engine, and the
        // engine value is clamped to at least 0.
        if (!bassEngine.isReady()) {
            return 0;
        }
        if (state.getSelectedTrack() > 0) {
            return state.getSelectedTrack();
        }
        return Math.max(0, bassEngine.getCurrentPosition());
    }

    public MediaItem getCurrentItem() {
        return state.getItem();
    }

    public DisplayTarget getPlayer() {
        return state.getDisplayTarget();
    }

    public float getVolume() {
        return state.getPlaybackSpeed();
    }

    public int getDuration() {
        return bassEngine.getVideoHeight();
    }

    public int getBitrate() {
        return bassEngine.getVideoWidth();
    }

    public boolean isReady() {
        // Needs both a current item and a ready engine.
        return (state.getItem() != null && bassEngine.isReady());
    }

    public boolean isPlaying() {
        if (!bassEngine.isReady()) {
            return false;
        }
        return bassEngine.isPlaying();
    }

    public boolean isEnded() {
        return this.bassEngine.isPreparing();
    }


    public void playNext() {
        clearPendingSeek();
        // Priority 32 cancels queued seeks and earlier priority-32 tasks, but is dropped by a
        // later stop or setDataSource.
        serialExecutor.execute(new SerialExecutor.SerialTask(TASK_NORMAL << 5) {
            @Override
            public void onRun() {
                playCurrentItem();
            }
        });
    }

    public void stopPlayback() {
        // Same priority as stop; pauses through the fader without fading and keeps any pending
        // seek target.
        serialExecutor.execute(new SerialExecutor.SerialTask(48) {
            @Override
            public void onRun() {
                playerModule.pause();
            }
        });
    }

    public void resumePlayback() {
        clearPendingSeek();
        // Priority 32, like playNext; the resume decision is made when the task runs, not when it
        // is queued.
        serialExecutor.execute(new SerialExecutor.SerialTask(TASK_NORMAL << 5) {
            @Override
            public void onRun() {
                resumeCurrent();
            }
        });
    }


}
