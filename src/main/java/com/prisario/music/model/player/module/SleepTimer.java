/*
 * Runs the sleep countdown and stops playback when it ends. startTimer sets an end time on the
 * elapsed-realtime clock and starts a handler that ticks once a second, reporting the remaining
 * time to SleepListeners. At zero it either arms AudioController's sleep stop, when the after-play
 * preference is set and music is playing, or ends at once through onTimerExpired. State changes
 * and listener callbacks are funneled through dispatchState onto the main thread.
 */
package com.prisario.music.model.player.module;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import app.common.music.model.action.SleepStopAction;
import app.music.util.MusicPreferences;
import com.lb.library.AppHolder;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtils;
import com.lb.library.handler.TaskExecutor;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class SleepTimer {

    private static volatile SleepTimer instance;
    private long endTimeMillis;
    private int minutes;
    private int state = STATE_OFF;

    private static final int STATE_WAIT = 0;
    public static final int STATE_EXECUTE = 1;
    public static final int STATE_OFF = 2;
    private List<SleepListener> listeners = new ArrayList<>();
    /**
     * Bound to the looper of the thread that first calls getInstance. Each message computes the
     * time left from elapsedRealtime, so wall-clock changes do not shift it, and re-posts itself
     * after 1 s while time remains.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        public void handleMessage(Message msg) {
            long remainingTime = endTimeMillis - SystemClock.elapsedRealtime();
            if (remainingTime > 0) {
                dispatchState(STATE_WAIT, remainingTime);
                sendEmptyMessageDelayed(STATE_WAIT, 1000);
            } else if (MusicPreferences.getInstance().isTimerAfterPlay() && AudioController.getInstance().isPlaying()) {
                dispatchState(STATE_EXECUTE, 0);
                AudioController.getInstance().armSleepTimer();
            } else {
                onTimerExpired();
            }
        }
    };

    private SleepTimer() {
    }

    public static SleepTimer getInstance() {
        if (instance == null) {
            synchronized (SleepTimer.class) {
                if (instance == null) {
                    instance = new SleepTimer();
                }
            }
        }
        return instance;
    }

    /**
     * Writes state and notifies listeners only on the main thread; calls from other threads are
     * re-posted there.
     */
    private void dispatchState(int state, long remainingTime) {
        if (TaskExecutor.isMainThread()) {
            this.state = state;
            for (SleepListener listener : listeners) {
                if (listener != null) {
                    listener.onStateChanged(state, remainingTime);
                }
            }
        } else {
            MainHandler.getInstance().post(new Runnable() {
                public void run() {
                    dispatchState(state, remainingTime);
                }
            });
        }
    }


    public void addListener(SleepListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Drops pending ticks and notifies OFF only if the timer was not already off, avoiding a
     * repeated OFF callback.
     */
    public void cancelTimer() {
        handler.removeMessages(STATE_WAIT);
        if (state != STATE_OFF) {
            dispatchState(STATE_OFF, 0);
        }
    }

    public void onTimerExpired() {
        ToastUtils.show(AppHolder.getInstance().getApplication(), R.string.sleep_close);
        dispatchState(STATE_OFF, 0);
        // Preference value 0 stops playback directly; any other value runs SleepStopAction
        // instead.
        if (MusicPreferences.getInstance().getAfterTimerOperation() == 0) {
            AudioController.getInstance().stopPlayback();
        } else {
            new SleepStopAction().execute();
        }
    }

    /**
     * Reports 0 once the timer is off, even though minutes keeps its last value.
     */
    public int getMinutes() {
        return state != STATE_OFF ? minutes : 0;
    }

    /**
     * Negative once the end time has passed.
     */
    public long getRemainingMillis() {
        return endTimeMillis - SystemClock.elapsedRealtime();
    }

    public int getState() {
        return state;
    }

    public void resendState() {
        dispatchState(getState(), getRemainingMillis());
    }

    public void removeListener(SleepListener listener) {
        listeners.remove(listener);
    }

    /**
     * Zero or negative minutes switch the timer off, including any sleep stop armed in
     * AudioController. Otherwise 30 minutes puts the end 1,800,000 ms ahead; pending ticks are
     * removed before an immediate tick, so only one countdown runs and listeners get the first
     * update at once.
     */
    public void startTimer(Context context, int minutes) {
        this.minutes = minutes;
        if (minutes <= 0) {
            ToastUtils.show(context, R.string.sleep_close);
            AudioController.getInstance().cancelSleepTimer();
            cancelTimer();
            return;
        }
        ToastUtils.show(context, context.getString(R.string.sleep_mode_tips, String.valueOf(minutes)));
        endTimeMillis = SystemClock.elapsedRealtime() + (minutes * 60 * 1000);
        handler.removeMessages(STATE_WAIT);
        handler.sendEmptyMessage(STATE_WAIT);
    }

    public interface SleepListener {
        void onStateChanged(int state, long remainingTime);
    }
}
