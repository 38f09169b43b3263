/*
 * Runs volume fades with ValueAnimators and reports them to a FadeListener. animateVolume ramps 0
 * to 1 and fadeOut ramps 1 to 0, and onFadeProgress receives the animated value. Each public
 * action runs on the main thread, re-posting itself through MainHandler when called from another
 * thread. Each one first cancels and drops both animators, so at most one fade runs. The playing
 * and stopped flags, set from outside, decide whether a fade is animated or skipped; when skipped,
 * the listener gets the end state at once.
 */
package com.prisario.music.model.player.module;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.lb.library.MainHandler;
import com.lb.library.handler.TaskExecutor;

public class FadeAnimator implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

    public interface FadeListener {
        void onFadeStart();

        void onFadeFinish();

        void onFadeProgress(float progress);
    }

    private volatile boolean playing;
    private volatile boolean stopped;
    /**
     * The last value sent to onFadeProgress. It is reset to -1 at each animation start so the
     * first update always passes the throttle.
     */
    private float lastFraction;
    private FadeListener callback;

    private ValueAnimator fadeInAnimator;
    private ValueAnimator fadeOutAnimator;

    public FadeAnimator(FadeListener callback) {
        this.callback = callback;
    }

    /**
     * Listeners are removed before cancel. Otherwise cancel would fire onAnimationEnd, and a
     * cancelled fade-out would report onFadeFinish.
     */
    private void cancelAnimators() {
        if (fadeInAnimator != null) {
            fadeInAnimator.removeAllUpdateListeners();
            fadeInAnimator.removeAllListeners();
            fadeInAnimator.cancel();
            fadeInAnimator = null;
        }

        if (fadeOutAnimator != null) {
            fadeOutAnimator.removeAllUpdateListeners();
            fadeOutAnimator.removeAllListeners();
            fadeOutAnimator.cancel();
            fadeOutAnimator = null;
        }
    }

    /**
     * Ends any fade at once and reports onFadeFinish, even if nothing was running.
     */
    public void stop() {
        if (TaskExecutor.isMainThread()) {
            cancelAnimators();

            if (callback != null) {
                callback.onFadeFinish();
            }

        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    stop();
                }
            });
        }
    }

    public void fadeOut() {
        if (TaskExecutor.isMainThread()) {
            cancelAnimators();

            // Fades out only while playing. Otherwise finish is reported immediately so the caller
            // can go on without waiting.
            if (playing) {
                fadeOutAnimator = ValueAnimator.ofFloat(1f, 0f);
                fadeOutAnimator.setDuration(1000);
                fadeOutAnimator.setInterpolator(new LinearInterpolator());

                fadeOutAnimator.addUpdateListener(this);
                fadeOutAnimator.addListener(this);

                fadeOutAnimator.start();
            } else if (callback != null) {
                callback.onFadeFinish();
            }

        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    fadeOut();
                }
            });
        }
    }

    public void animateVolume(final boolean fadeIn) {
        if (TaskExecutor.isMainThread()) {
            cancelAnimators();

            // Fading in runs unless stopped. With fadeIn false, the same 0 to 1 ramp runs over
            // 1000 ms instead of 3000, but only while playing. When skipped, the listener gets
            // onFadeStart and then progress 1.0.
            boolean shouldPlay = fadeIn ? !stopped : playing;
            if (shouldPlay) {

                fadeInAnimator = ValueAnimator.ofFloat(0f, 1f);

                fadeInAnimator.setDuration(fadeIn ? 3000 : 1000);
                // Accelerating, so the volume rises slowly at first.
                fadeInAnimator.setInterpolator(new AccelerateInterpolator());

                fadeInAnimator.addUpdateListener(this);
                fadeInAnimator.addListener(this);

                fadeInAnimator.start();

            } else if (callback != null) {
                callback.onFadeStart();
                callback.onFadeProgress(1.0f);
            }

        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    animateVolume(fadeIn);
                }
            });
        }
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Only a completed fade-out reports finish. A fade-in ends with its last progress update
        // of 1.0.
        if (callback != null && animation == fadeOutAnimator) {
            callback.onFadeFinish();
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
        lastFraction = -1;
        // For a fade-in, progress 0 is sent before onFadeStart, so the listener starts from
        // silence.
        if (callback != null && animation == fadeInAnimator) {
            callback.onFadeProgress(0.0f);
            callback.onFadeStart();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = (float) animation.getAnimatedValue();
        // Forwards both end values and any step larger than 0.05. After 0.30 was sent, 0.33 is
        // dropped and 0.36 is sent.
        if (fraction == 0.0f || fraction == 1.0f || Math.abs(lastFraction - fraction) > 0.05f) {
            lastFraction = fraction;
            if (callback != null) {
                callback.onFadeProgress(fraction);
            }
        }
    }
}
