/*
 * Runs one app-wide sleep countdown on the main looper and reports it to registered listeners.
 * start records a deadline and posts a tick. Each tick re-posts itself every second while time
 * remains. At the deadline it either hands over to AudioController or ends playback through
 * onSleepTimeUp. Every state change goes through notifyState, which moves to the main thread
 * before storing the state and calling listeners. cancel and stopPlayback remove pending ticks.
 */
package com.prisario.mediaplayer.player.module;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.lb.library.AppHolder;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtils;

import app.init.PlayerSetup;

import app.music.util.MusicPreferences;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class SleepTimer {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile SleepTimer instance;
    /**
     * Deadline on the elapsedRealtime clock, so changing the wall clock does not move it.
     */
    private long endTime;
    private List<SleepTimerListener> listeners = new ArrayList<SleepTimerListener>();
    private int sleepMinutes;
    /**
     * Last state code sent to listeners; cancel reads it to skip a redundant reset, and
     * getSleepMinutes reads it to report 0 after firing.
     */
    private int state = 0;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Remaining milliseconds; e.g. 1,800,000 left sends state 1 with that value and
            // schedules the next check one second later.
            long diff = endTime - SystemClock.elapsedRealtime();
            if (diff > 0) {
                notifyState(1, diff);
                sendEmptyMessageDelayed(0, 1000);
            } else if (MusicPreferences.getInstance().isTimerAfterPlay() && AudioController.getInstance().isPlaying()) {
                notifyState(2, 0);
                AudioController.getInstance().enableSleepTimer();
            } else {
                onSleepTimeUp();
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

    private void notifyState(final int state, final long time) {
        // May be called from any thread; off the main thread the same call is re-posted, so state
        // and listeners are only touched on the main thread.
        if (!AudioController.getInstance().isMainThread()) {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyState(state, time);
                }
            });
        } else {
            this.state = state;
            for (SleepTimerListener listener : listeners) {
                if (listener != null) {
                    listener.onStateChanged(state, time);
                }
            }
        }
    }

    public void addListener(SleepTimerListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void cancel() {
        handler.removeMessages(0);
        // Listeners are only reset when a non-zero state was last sent, so repeated cancels notify
        // once.
        if (state != 0) {
            notifyState(0, 0);
        }
    }

    public void onSleepTimeUp() {
        Application application = AppHolder.getInstance().getApplication();
        int displayPlatform = AudioController.getInstance().getCurrentPlayInfo().getType();
        if (displayPlatform == 4) {
            ToastUtils.show(application, R.string.sleep_close);
        } else if (displayPlatform == 2 || displayPlatform == 3) {
            ToastUtils.show(application, R.string.video_player_more_sleeping);
        }
        notifyState(3, 0);
        // Preference value 0 exits the player through AudioController; any other value releases
        // through PlayerSetup.
        if (MusicPreferences.getInstance().getAfterTimerOperation() == 0)
            AudioController.getInstance().exitPlayer();
        else
            new PlayerSetup().release();
    }

    public int getSleepMinutes() {
        // After the timer has fired, report 0 even though sleepMinutes still holds the last chosen
        // value.
        if (state == 3) {
            return 0;
        } else {
            return sleepMinutes;
        }
    }

    public void removeListener(SleepTimerListener listener) {
        listeners.remove(listener);
    }

    public void start(Context context, int minute) {
        sleepMinutes = minute;
        if (minute <= 0) {
            ToastUtils.show(context, R.string.sleep_close);
            AudioController.getInstance().cancelSleepTimer();
            cancel();
            return;
        }
        ToastUtils.show(context, context.getString(R.string.sleep_mode_tips, String.valueOf(minute)));
        // e.g. minute 30 gives endTime = now + 1,800,000 ms.
        endTime = SystemClock.elapsedRealtime() + 1000 * 60 * minute;
        // Dropping any pending tick before posting the immediate one keeps a restarted timer from
        // ticking twice per second.
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

    public void stopPlayback() {
        handler.removeMessages(0);
        AudioController.getInstance().enableSleepTimer();
    }

    public interface SleepTimerListener {
        // UNUSED 0
        // WORKING 1
        // PLAY_PAUSE 2
        // SLEEPED 3
        void onStateChanged(int state, long time);
    }
}
