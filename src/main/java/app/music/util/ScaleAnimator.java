/*
 * Plays one shared scale animation on any view through a lazily created singleton. The animation
 * grows a view from half size to full size about its centre over one second, with an elastic
 * overshoot from ElasticInterpolator. startAnimation clears the view's current animation before
 * starting the shared one.
 */
package app.music.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;

// 控件缩放动效管理类
public class ScaleAnimator {

    /**
     * One instance is configured once in the constructor and reused for every view passed to
     * startAnimation.
     */
    private final ScaleAnimation animation;
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed object.
     */
    private static volatile ScaleAnimator instance;

    private ScaleAnimator() {
        animation = new ScaleAnimation(0.5F, 1F, 0.5F, 1F,
                Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setDuration(1000);
        animation.setInterpolator(new ElasticInterpolator(0.4F));
        animation.setRepeatMode(Animation.REVERSE);
    }

    public static ScaleAnimator getInstance() {
        if (instance == null) {
            synchronized (ScaleAnimator.class) {
                if (instance == null) {
                    instance = new ScaleAnimator();
                }
            }
        }
        return instance;
    }

    public void startAnimation(View view) {
        view.clearAnimation();
        view.startAnimation(animation);
    }

    public static class ElasticInterpolator implements Interpolator {
        private final float factor;

        public ElasticInterpolator(float factor) {
            this.factor = factor;
        }

        @Override
        public float getInterpolation(float input) {
            // Exponentially damped sine plus one, with factor as the period. With factor 0.4,
            // input 0 gives 2^0 * sin(-0.5π) + 1 = 0, and input 1 gives about 2^-10 * sin(4.5π) +
            // 1 ≈ 1.001, so the scale settles at full size after oscillating.
            return (float) (Math.pow(2, -10 * input) * Math.sin((input - factor / 4) * (2 * Math.PI) / factor) + 1);
        }
    }
}
