/*
 * Shows the feedback for repeated fast-forward taps and tells the caller whether a further
 * 10-second jump stays within the current item. Taps within 600 ms of each other form one burst.
 * The first tap records the player position, and each tap adds 10 s to the displayed offset.
 * resetRunnable ends a burst: it clears the counters, fades the oval, stops the frame animation
 * and hides. The caller decides what to do with the returned flag.
 */
package com.prisario.video.mode.video.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.view.OvalOverlayRightView;
import com.prisario.video.activity.VideoPlayActivity;
import com.lb.library.ToastUtils;

import app.core.skin.theme.Theme;
import app.video.util.FormatUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class FastForwardOverlay extends VideoTipView {

    /**
     * Number of taps in the current burst. Each tap stands for 10 000 ms.
     */
    private int pressCount = 0;
    private View rootView;
    private TextView timeText;
    private ImageView fastForwardImage;
    private OvalOverlayRightView ovalView;
    private AnimationDrawable animation;
    /**
     * Player position in milliseconds at the burst's first tap. All offsets are measured from it,
     * not from the live position.
     */
    private long startPosition = 0;
    /**
     * True when the next tap begins a new burst. It is set again by resetRunnable and when the end
     * bound is hit.
     */
    private boolean firstPress = true;

    public FastForwardOverlay(VideoPlayActivity activity) {
        super(activity);

    }

    @Override
    public void show2() {
        super.show2();
    }

    @Override
    protected View createView() {
        rootView = activity.getLayoutInflater().inflate(R.layout.video_layout_video_overlay_fast_forward, null);
        timeText = (TextView) rootView.findViewById(R.id.fast_forward_time_text);
        fastForwardImage = (ImageView) rootView.findViewById(R.id.fast_forward_image);
        ovalView = (OvalOverlayRightView) rootView.findViewById(R.id.oval_over_view);
        // The image's background must be an AnimationDrawable, otherwise this cast throws while
        // the view is created.
        animation = (AnimationDrawable) fastForwardImage.getBackground();
        return rootView;
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    protected Drawable createBackground() {
        return new ColorDrawable(0x00000000);
    }

    @Override
    protected boolean consumesTouch() {
        // Touches pass through this overlay, so further taps still reach the player while the
        // feedback is shown.
        return false;
    }

    public boolean fastForward() {
        show2();
        // Clearing the listener before cancel keeps an unfinished fade from the previous burst
        // from reaching its end callback, which would stop the animation and hide the overlay. The
        // alpha is then restored to fully visible.
        ovalView.animate().setListener(null).cancel();
        ovalView.setAlpha(1f);
        boolean canForward = true;
        if (firstPress) {
            firstPress = false;
            startPosition = AudioController.getInstance().getPlayerPosition();
        } else {
            // Removing the pending reset extends the burst, so counting continues from the same
            // startPosition.
            if (resetRunnable != null) {
                rootView.removeCallbacks(resetRunnable);
            }
        }
        pressCount++;
        String text;
        // The current item's getDuration() is the end bound. Example: start 50 s, bound 75 s.
        // Taps 1 and 2 show +10 s and +20 s. Tap 3 reaches 80 s, which is ≥ 75 s, so it shows +25
        // s and clears the counters; the next tap starts a new burst.
        if (startPosition + pressCount * 10 * 1000 >= AudioController.getInstance().getCurrentMediaItem().getDuration()) {
            // Shows only the remaining time to the bound, cast to int for formatting. For start 50
            // s and bound 75 s this is 25 000 ms.
            text = "[+" + FormatUtils.formatDuration((int) (AudioController.getInstance().getCurrentMediaItem().getDuration() - startPosition)) + "]";
            canForward = false;
            ToastUtils.show(activity, R.string.video_play_fast_end);
            pressCount = 0;
            firstPress = true;
        } else {
            text = "[+" + FormatUtils.formatDuration(pressCount * 10 * 1000) + "]";
        }
        timeText.setText(text);
        if (animation != null) {
            animation.start();
        }
        // Posted on every tap, including the one that hits the bound. A burst therefore ends 600
        // ms after its last tap.
        rootView.postDelayed(resetRunnable, 600);
        // False means the tap would pass the item's duration.
        return canForward;
    }

    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears the burst, then fades the oval to 0.1 alpha over 300 ms. Only when that fade
            // finishes are the frame animation stopped and the overlay hidden.
            pressCount = 0;
            startPosition = 0;
            firstPress = true;
            ovalView.animate().alpha(0.1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (FastForwardOverlay.this.animation != null) {
                        FastForwardOverlay.this.animation.stop();
                    }
                    FastForwardOverlay.this.hide();
                }
            });
        }
    };

    @Override
    public boolean applyTheme(Theme theme, Object item, View action) {
        return false;
    }
}
