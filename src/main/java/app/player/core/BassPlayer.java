/*
 * Plays one track at a time through a PlaybackEngine, moving loading, playback and effect changes
 * onto a PriorityThreadPool and reporting results to a PlayerController on the main thread through
 * PlayerHandler. Starting and pausing go through the FadeAnimator: playMusic, resume and seekTo
 * ask for audio focus and start a volume ramp, and the animator's callbacks onFadeStart,
 * onFadeProgress and onFadeFinish make the actual play, volume and pause calls. PlaybackState
 * holds the current Music, a pending position (-1 for none), a flag that makes the reported
 * position 0, and the track duration. Engine callbacks update it only when they concern the
 * current Music.
 */
package app.player.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioFocusHelper;
import com.prisario.music.model.player.module.FadeAnimator;
import com.prisario.music.model.player.module.MusicUtil;
import com.lb.library.ObjectUtils;
import com.lb.library.FlagUtils;
import com.lb.library.Logger;
import com.lb.library.handler.TaskHandler;

import app.audio.effects.AudioSessionManager;
import app.player.thread.PriorityRunnable;
import app.player.thread.PriorityThreadPool;
import app.music.util.MusicPreferences;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BassPlayer implements FadeAnimator.FadeListener, PlaybackListener {

    /**
     * Static, so it serializes engine tasks across every BassPlayer instance, not just within one.
     * Each task that takes it releases it in finally, so a thrown exception does not leave it
     * held.
     */
    private static final Lock playerLock = new ReentrantLock();

    private final FadeAnimator module;
    private final PlaybackState queue;
    private final PlaybackEngine engine;
    private final PriorityThreadPool executor;
    private final PlayerHandler handler;


    public BassPlayer() {
        queue = new PlaybackState();
        handler = new PlayerHandler(this);
        engine = new MediaPlayerCore();
        engine.setListener(this);
        // Restores the saved speed and pitch before any track is loaded.
        engine.setSpeedAndPitch(MusicPreferences.getInstance().getPlaySpeed(), MusicPreferences.getInstance().getPlayPitch());
        // Both gains stay at 1.0 unless AudioSessionManager reports gain as enabled, in which case
        // its saved bass and mid gains are applied.
        float bassGain = 1.0f;
        float midGain = 1.0f;
        if (AudioSessionManager.getInstance().isGainEnabled()) {
            bassGain = AudioSessionManager.getInstance().getBassGain();
            midGain = AudioSessionManager.getInstance().getMidGain();
        }
        engine.setEqualizer(bassGain, midGain);

        executor = new PriorityThreadPool();
        module = new FadeAnimator(this);
        // setPlaying takes the volume-fade preference and setStopped the gapless_playback
        // preference, which defaults to true.
        module.setPlaying(MusicPreferences.getInstance().isVolumeFade());
        module.setStopped(MusicPreferences.getInstance().getBoolean("gapless_playback", true));
    }

    /**
     * Does not pause the engine itself; the engine pause is made in onFadeFinish.
     */
    private void stopModule() {
        module.fadeOut();
    }

    /**
     * The animator is started only when audio focus is granted; on refusal it is stopped instead.
     * skipNext is true when playMusic saw a changed track or flag 4.
     */
    private void startModule(boolean skipNext) {
        if (AudioFocusHelper.getInstance().requestFocus()) {
            module.animateVolume(skipNext);
        } else {
            module.stop();
        }
    }

    public void setEffectEnabled(boolean enable) {
        module.setPlaying(enable);
    }

    /**
     * Works in two phases. On the caller's thread it cancels any pending TAG_PLAY_NEXT task,
     * records a new track, reports position 0 with the track's stored duration, and resets the
     * saved progress for that track id; the engine work runs later at priority 64. A track with an
     * empty path is never played: the player is stopped with a rewind and the method returns,
     * after the new track has already been recorded.
     */
    public void playMusic(final Music music, final int flags) {
        TaskHandler.cancel("TAG_PLAY_NEXT");
        final boolean changed = !MusicUtil.isSameMusic(this.queue.getMusic(), music);
        if (changed) {
            this.queue.setMusic(music);
            // The stored duration is cast to int, so a value above Integer.MAX_VALUE ms would
            // wrap.
            int maxDuration = (int) music.getDuration();
            handler.obtainMessage(2, 0, maxDuration).sendToTarget();
        }
        if (TextUtils.isEmpty(music.getPath())) {
            stop(true, null);
            return;
        }
        MusicPreferences.getInstance().setMusicProgress(music.getId(), 0);
        executor.execute(new PriorityRunnable(64) {
            @Override
            public void runTask() {
                try {
                    playerLock.lock();
                    // Flags are read by bit value: 4 forces a reload, 8 is passed to loadMusic,
                    // and 1 and 2 decide whether the track starts.
                    boolean transition = FlagUtils.hasFlag(flags, 4);
                    boolean pause = FlagUtils.hasFlag(flags, 1);
                    boolean seek = FlagUtils.hasFlag(flags, 8);
                    boolean reverse = FlagUtils.hasFlag(flags, 2);
                    int playerState = engine.getState();
                    boolean start = false;
                    boolean stop = false;
                    // Reloads when flag 4 is set, the track changed, or the engine state is
                    // anything but 2; otherwise the loaded track is reused and only playback is
                    // toggled. After a reload the track starts only if flag 8 is clear, the engine
                    // reached state 2, and flag 1 or 2 was given.
                    if ((transition || changed) || playerState != 2) {
                        // Output is enabled before loading, so isPlaying reports the intended
                        // state while the load runs.
                        engine.setOutputEnabled(pause || reverse);
                        engine.loadMusic(music, seek);
                        playerState = engine.getState();
                        if (!seek && playerState == 2) {
                            start = pause || reverse;
                        }
                    } else {
                        // Clears the flag that makes getPlaybackPosition return 0, so the engine
                        // position is reported again.
                        if (ObjectUtils.equals(music, queue.getMusic())) {
                            queue.setEnabled(false);
                        }
                        // Example: for the same track already in state 2 with flags 2, a playing
                        // engine gives stop=true and start=false, so output is disabled and the
                        // track fades out; a paused engine starts instead. Flag 1 without flag 2
                        // starts; neither flag stops.
                        if (reverse) {
                            stop = engine.isPlaying();
                            start = !stop;
                        } else if (pause) {
                            start = true;
                        } else {
                            stop = true;
                        }
                        engine.setOutputEnabled(start);
                    }
                    // When neither start nor stop was chosen, message 1 still refreshes the
                    // controller's playing state and progress timer.
                    if (start) {
                        startModule(transition || changed);
                    } else if (stop) {
                        stopModule();
                    } else {
                        handler.obtainMessage(1).sendToTarget();
                    }
                } catch (Exception e) {
                    Logger.error("BassPlayer", e);
                } finally {
                    playerLock.unlock();
                }
            }
        });
    }

    public void setGaplessPlayback(boolean enable) {
        module.setStopped(enable);
    }

    public void setListener(PlayerController controller) {
        handler.setListener(controller);
    }

    /**
     * Sends the new speed with -1f in the pitch slot; setPitch does the mirror image.
     */
    public void setSpeed(final float speed) {
        executor.execute(new PriorityRunnable(-1) {
            @Override
            public void runTask() {
                try {
                    playerLock.lock();
                    engine.setSpeedAndPitch(speed, -1f);
                } catch (Exception e) {
                    Logger.error("BassPlayer", e);
                } finally {
                    playerLock.unlock();
                }
            }
        });
    }

    public void setPitch(final float pitch) {
        executor.execute(new PriorityRunnable(-1) {
            @Override
            public void runTask() {
                try {
                    playerLock.lock();
                    engine.setSpeedAndPitch(-1f, pitch);
                } catch (Exception e) {
                    Logger.error("BassPlayer", e);
                } finally {
                    playerLock.unlock();
                }
            }
        });
    }

    /**
     * When effectEnabled, the gain change is bracketed by beginEqualizerChange and
     * endEqualizerChange. Runs without playerLock.
     */
    public void applyEqualizer(final float bassGain, final float midGain, final boolean effectEnabled) {
        executor.execute(new PriorityRunnable(-1) {
            @Override
            public void runTask() {
                if (effectEnabled) {
                    AudioSessionManager.getInstance().beginEqualizerChange();
                }
                engine.setEqualizer(bassGain, midGain);
                if (effectEnabled) {
                    AudioSessionManager.getInstance().endEqualizerChange();
                }
            }
        });
    }

    /**
     * Clears the pending position and disables output at once, so isPlaying is false before the
     * engine pauses. The task reports state, and rewinds to 0 when reset is set, only if
     * engine.pause() returns true. The callback is posted to the main thread either way but is
     * skipped if the task throws.
     */
    public void stop(final boolean reset, final Runnable callback) {
        if (Logger.DEBUG) {
            Log.v("BassPlayer", "stop");
        }
        this.queue.resetPosition();
        engine.setOutputEnabled(false);
        executor.execute(new PriorityRunnable(48) {
            @Override
            public void runTask() {
                try {
                    playerLock.lock();
                    if (engine.pause()) {
                        handler.sendEmptyMessage(1);
                        if (reset) {
                            engine.seekTo(0);
                        }
                    }
                    if (callback != null) {
                        handler.post(callback);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(1);
                    Logger.error("BassPlayer", e);
                } finally {
                    playerLock.unlock();
                }
            }
        });
    }

    /**
     * State is reported only when play() returns true or an exception is caught. The pending
     * position is cleared after unlocking, also on failure.
     */
    @Override
    public void onFadeStart() {
        if (Logger.DEBUG) {
            Log.e("BassPlayer", "play");
        }
        executor.execute(new PriorityRunnable(48) {
            @Override
            public void runTask() {
                try {
                    playerLock.lock();
                    if (engine.play()) {
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    Logger.error("BassPlayer", e);
                    handler.sendEmptyMessage(1);
                } finally {
                    playerLock.unlock();
                    queue.resetPosition();
                }
            }
        });
    }

    /**
     * Reports the new state whatever pause() returns.
     */
    @Override
    public void onFadeFinish() {
        if (Logger.DEBUG) {
            Log.e("BassPlayer", "pause");
        }
        executor.execute(new PriorityRunnable(48) {
            @Override
            public void runTask() {
                try {
                    playerLock.lock();
                    engine.pause();
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    handler.sendEmptyMessage(1);
                    Logger.error("BassPlayer", e);
                } finally {
                    playerLock.unlock();
                    queue.resetPosition();
                }
            }
        });
    }

    /**
     * Applies each ramp step at priority -1 without taking the lock.
     */
    @Override
    public void onFadeProgress(final float volume) {
        executor.execute(new PriorityRunnable(-1) {
            @Override
            public void runTask() {
                engine.setVolume(volume);
            }
        });
    }

    /**
     * Ignored unless it concerns the current track. Progress is reported as duration of duration
     * so it reads as finished; message 3 then carries a CompleteInfo with whether output was
     * enabled and the error code.
     */
    @Override
    public void onPlayError(Music music, int error) {
        if (Logger.DEBUG) {
            Log.v(BassPlayer.class.getSimpleName(), "onPlayCompleted:" + music.getPath() + " error:" + error);
        }
        if (ObjectUtils.equals(music, this.queue.getMusic())) {
            int duration = queue.getDuration();
            handler.obtainMessage(2, duration, duration).sendToTarget();
            handler.obtainMessage(3, CompleteInfo.create(music, engine.isOutputEnabled(), error)).sendToTarget();
        }
    }

    /**
     * For the current track only: stores the measured duration, lets the controller refresh
     * through message 4, and clears the flag so positions come from the engine from then on.
     */
    @Override
    public void onPrepared(Music music, int maxDuration) {
        if (ObjectUtils.equals(music, this.queue.getMusic())) {
            this.queue.setDuration(maxDuration);
            handler.obtainMessage(4, music).sendToTarget();
            queue.setEnabled(false);
        }
    }

    /**
     * Clears the pending position so getPlaybackPosition reads the engine again, then reports the
     * engine's own position and duration.
     */
    @Override
    public void onSeekCompleted(Music music) {
        if (ObjectUtils.equals(music, this.queue.getMusic())) {
            this.queue.setPosition(-1);
            handler.obtainMessage(2, engine.getPosition(), engine.getDuration()).sendToTarget();
        }
    }

    /**
     * Prefers a pending seek target, so after seekTo(30000) it returns 30000 until onSeekCompleted
     * sets the position back to -1. Next it returns 0 while queue.isEnabled() is true; otherwise
     * it returns the engine position, with a negative value read as 0.
     */
    public int getPlaybackPosition() {
        int position = queue.getPosition();
        if (position != -1) {
            return position;
        }
        if (queue.isEnabled()) {
            return 0;
        }
        return Math.max(0, engine.getPosition());
    }

    public Music getCurrentMusic() {
        return queue.getMusic();
    }

    public int getDuration() {
        return engine.getDuration();
    }

    /**
     * Length of the current track in ms as the engine measured it when preparing it; the stored
     * duration until then. The play record takes it in place of a missing stored duration.
     */
    public int getPlayedTime() {
        return queue.getDuration();
    }

    public float getPitch() {
        return engine.getPitch();
    }

    public float getSpeed() {
        return engine.getSpeed();
    }

    public boolean hasMusic() {
        return queue.getMusic() != null;
    }

    /**
     * Reports the output-enabled flag, which stop, pauseModule, stopWithTimer and resume change at
     * once, rather than engine.isPlaying().
     */
    public boolean isPlaying() {
        return this.engine.isOutputEnabled();
    }

    /**
     * Same as pauseModule except that it fades out instead of stopping the animator, at priority
     * 32.
     */
    public void stopWithTimer() {
        TaskHandler.cancel("TAG_PLAY_NEXT");
        this.queue.resetPosition();
        engine.setOutputEnabled(false);
        executor.execute(new PriorityRunnable(32) {
            @Override
            public void runTask() {
                stopModule();
            }
        });
    }

    /**
     * Stops the animator without a fade; the engine pause is not called directly here.
     */
    public void pauseModule() {
        TaskHandler.cancel("TAG_PLAY_NEXT");
        this.queue.resetPosition();
        engine.setOutputEnabled(false);
        executor.execute(new PriorityRunnable(48) {
            @Override
            public void runTask() {
                module.stop();
            }
        });
    }

    /**
     * Output is enabled first so isPlaying turns true at once; audio focus is requested only when
     * the task runs, and on refusal the animator is stopped.
     */
    public void resume() {
        engine.setOutputEnabled(true);
        queue.resetPosition();
        executor.execute(new PriorityRunnable(32) {
            @Override
            public void runTask() {
                startModule(false);
            }
        });
    }

    /**
     * Stores the target as the pending position at once, so getPlaybackPosition returns it until
     * onSeekCompleted clears it. When resume is set, playback is started after the lock is
     * released, even if the seek threw.
     */
    public void seekTo(final int position, final boolean resume) {
        if (resume) {
            engine.setOutputEnabled(true);
        }
        this.queue.setPosition(position);
        // Never cancelled: a resume queued right after (a restored song played at once) would
        // otherwise drop the seek and start from 0.
        executor.execute(new PriorityRunnable(-1) {
            @Override
            public void runTask() {
                try {
                    playerLock.lock();
                    engine.seekTo(position);
                    handler.obtainMessage(2, getPlaybackPosition(), getDuration()).sendToTarget();
                } catch (Exception e) {
                    handler.sendEmptyMessage(1);
                    Logger.error("BassPlayer", e);
                } finally {
                    playerLock.unlock();
                }
                if (resume) {
                    startModule(false);
                }
            }
        });
    }

    /**
     * Bound to the main looper, so messages sent from pool threads and the Timer thread reach the
     * PlayerController on the main thread. Message 1 refreshes playing state and the progress
     * timer, 2 carries position and duration in arg1 and arg2, 3 a CompleteInfo, 4 the prepared
     * Music.
     */
    static class PlayerHandler extends Handler {

        BassPlayer player;
        PlayerController listener;

        private Timer timer;
        private boolean playing;

        PlayerHandler(BassPlayer player) {
            super(Looper.getMainLooper());
            this.player = player;
        }

        private void startTimer() {
            if (Logger.DEBUG) {
                Log.v("BassPlayer", "startTimer");
            }
            // Only one Timer exists at a time, so repeated message 1 does not stack timers.
            if (timer == null) {
                timer = new Timer();
                // Report the playback progress once a second
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer thread; sendToTarget hands the values over to the main
                        // thread.
                        obtainMessage(2, player.getPlaybackPosition(), player.getDuration()).sendToTarget();
                    }
                }, 0, 1000);
            }
        }

        private void stopTimer() {
            if (Logger.DEBUG) {
                Log.v("BassPlayer", "stopTimer");
            }
            if (timer != null) {
                // A cancelled Timer cannot be scheduled again, so it is dropped and startTimer
                // builds a new one.
                timer.cancel();
                timer = null;
            }
        }

        public void setListener(PlayerController controller) {
            this.listener = controller;
        }

        @Override
        public void handleMessage(Message msg) {
            if (Logger.DEBUG) {
            }
            // Progress messages are dropped while no listener is set.
            if (msg.what == 2 && listener != null) {
                listener.onStateChanged(msg.arg1, msg.arg2);
            } else if (msg.what == 1) {
                // A Boolean in obj would override the state; every sender in this class sends
                // message 1 without obj, so isPlaying(), the output flag, decides.
                playing = msg.obj instanceof Boolean ? (Boolean) msg.obj : player.isPlaying();
                if (playing) {
                    startTimer();
                } else {
                    stopTimer();
                }
                if (listener != null) {
                    listener.setPlaybackEnabled(playing);
                }
            } else if (msg.what == 3) {
                // Queued, so the play-state refresh runs after setThreadPool below has returned.
                sendEmptyMessage(1);
                if (listener != null) {
                    listener.setThreadPool((CompleteInfo) msg.obj);
                }
            } else if (msg.what == 4) {
                Music music = (Music) msg.obj;
                if (listener != null) {
                    // Sets the music first, then pushes the current position and duration.
                    listener.setMusic(music);
                    listener.onStateChanged(player.getPlaybackPosition(), player.getDuration());
                }
            }
        }

    }

}
