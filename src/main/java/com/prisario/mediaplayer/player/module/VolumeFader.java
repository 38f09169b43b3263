package com.prisario.mediaplayer.player.module;

import android.os.Handler;
import android.os.Looper;

/**
 * Starts and pauses a player either at once or with a short volume ramp (fade in after starting,
 * fade out before pausing). The ramp runs on the main thread; a new request cancels a running one.
 */
public class VolumeFader {

    /**
     * The player being faded.
     */
    public interface Callback {
        void play();

        void pause();

        void setFadeVolume(float volume);
    }

    private static final int STEPS = 10;
    private static final long STEP_DELAY = 50;

    private final Callback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean enabled;
    private Runnable fadeTask;

    public VolumeFader(Callback callback) {
        this.callback = callback;
    }

    /**
     * With fading off, the fade requests start and pause at once.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void play() {
        cancelFade();
        callback.setFadeVolume(1f);
        callback.play();
    }

    public void pause() {
        cancelFade();
        callback.pause();
    }

    /**
     * Starts the player silent and raises its volume to full.
     */
    public void playWithFade() {
        cancelFade();
        callback.play();
        if (enabled) {
            callback.setFadeVolume(0f);
            startFade(true);
        } else {
            callback.setFadeVolume(1f);
        }
    }

    /**
     * Lowers the volume to silence, then pauses.
     */
    public void pauseWithFade() {
        if (!enabled) {
            pause();
            return;
        }
        cancelFade();
        startFade(false);
    }

    private synchronized void cancelFade() {
        if (fadeTask != null) {
            handler.removeCallbacks(fadeTask);
            fadeTask = null;
        }
    }

    private synchronized void startFade(final boolean fadeIn) {
        fadeTask = new Runnable() {
            private int step = 0;

            @Override
            public void run() {
                step++;
                float fraction = (float) step / STEPS;
                callback.setFadeVolume(fadeIn ? fraction : 1f - fraction);
                if (step < STEPS) {
                    handler.postDelayed(this, STEP_DELAY);
                } else {
                    synchronized (VolumeFader.this) {
                        if (fadeTask == this) {
                            fadeTask = null;
                        }
                    }
                    if (!fadeIn) {
                        callback.pause();
                    }
                }
            }
        };
        handler.postDelayed(fadeTask, STEP_DELAY);
    }
}
