/*
 * A single shared 30-second countdown that reports each remaining second to registered listeners
 * and then a finish event. start() sets the count to 30 and posts tickRunnable at once; each run
 * lowers the count, notifies, and reposts itself one second later, until a run finds zero, which
 * calls reset() and then onFinished. All ticks run on the looper of the thread that first calls
 * getInstance, because the Handler is bound there.
 */
package app.common;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class CountdownTimer {

    private static CountdownTimer instance;

    private long secondsLeft = 30;
    private boolean running = false;
    private final Handler handler = new Handler(Looper.myLooper());

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Trace after start(): listeners hear 29 at once, then 28 and so on down to 0 at 29 s;
            // the run at 30 s sees zero and finishes.
            if (secondsLeft > 0) {
                secondsLeft--;
                notifyTick(secondsLeft);
                handler.postDelayed(tickRunnable, 1000);
            } else {
                reset();
                notifyFinished();
            }
        }
    };
    private final List<Listener> listeners = new ArrayList<>();


    private CountdownTimer() {

    }

    public static CountdownTimer getInstance() {
        if (instance == null) {
            instance = new CountdownTimer();
        }
        return instance;
    }

    private void notifyTick(long secondsLeft) {
        for (Listener listener : listeners) {
            if (listener != null) {
                listener.onTick(secondsLeft);
            }
        }
    }

    private void notifyFinished() {
        for (Listener listener : listeners) {
            if (listener != null) {
                listener.onFinished();
            }
        }
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // A count below 30 means a countdown is under way, so the new listener gets the current
        // value at once, even if it was already registered.
        if (listener != null && secondsLeft != 30) {
            listener.onTick(secondsLeft);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void reset() {
        secondsLeft = 30;
        running = false;
        handler.removeCallbacks(tickRunnable);
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        secondsLeft = 30;
        running = true;
        handler.removeCallbacks(tickRunnable);
        handler.post(tickRunnable);
    }


    public interface Listener {
        void onTick(long secondsLeft);

        void onFinished();
    }
}
