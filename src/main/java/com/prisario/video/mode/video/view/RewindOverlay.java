/*
 * Shows the feedback for repeated rewind taps and tells the caller whether a further 10-second
 * step back stays above the start. Taps within 500 ms of each other form one burst. The first tap
 * records the player position, and each tap adds 10 s to the displayed offset. resetRunnable
 * clears the counters, fades the oval, stops the frame animation and hides.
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
import com.prisario.mediaplayer.view.OvalOverlayLeftView;
import com.prisario.video.activity.VideoPlayActivity;
import com.lb.library.ToastUtils;

import app.core.skin.theme.Theme;
import app.video.util.FormatUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class RewindOverlay extends VideoTipView {

    private int pressCount = 0;
    private View rootView;
    private TextView timeText;
    private ImageView rewindImage;
    private OvalOverlayLeftView ovalView;
    private AnimationDrawable animation;
    /**
     * Player position in milliseconds at the burst's first tap. Offsets are subtracted from it,
     * not from the live position.
     */
    private long startPosition = 0;
    private boolean firstPress = true;

    public RewindOverlay(VideoPlayActivity activity) {
        super(activity);

    }

    @Override
    public void show2() {
        super.show2();
    }

    @Override
    protected View createView() {
        rootView = activity.getLayoutInflater().inflate(R.layout.video_layout_video_overlay_rewind, null);
        timeText = (TextView) rootView.findViewById(R.id.rewind_time_text);
        rewindImage = (ImageView) rootView.findViewById(R.id.rewind_image);
        ovalView = (OvalOverlayLeftView) rootView.findViewById(R.id.oval_over_view);
        // The image's background must be an AnimationDrawable, otherwise this cast throws while
        // the view is created.
        animation = (AnimationDrawable) rewindImage.getBackground();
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
        // Touches pass through so further taps reach the player during the feedback.
        return false;
    }

    public boolean rewind() {
        show2();
        // Clearing the listener first keeps an unfinished fade from a previous burst from hiding
        // the overlay when it is cancelled.
        ovalView.animate().setListener(null).cancel();
        ovalView.setAlpha(1f);
        boolean canRewind = true;
        if (firstPress) {
            firstPress = false;
            startPosition = AudioController.getInstance().getPlayerPosition();
        } else {
            if (resetRunnable != null) {
                rootView.removeCallbacks(resetRunnable);
            }
        }
        pressCount++;
        String text;
        // Example: start 25 s. Taps 1 and 2 show -10 s and -20 s. Tap 3 gives 25 − 30 ≤ 0, so it
        // shows -25 s and returns false. Unlike fast forward, the counters are not cleared here,
        // so later taps in the same burst keep hitting this case.
        if (startPosition - pressCount * 10 * 1000 <= 0) {
            text = "[-" + FormatUtils.formatDuration((int) startPosition) + "]";
            canRewind = false;
            ToastUtils.show(activity, R.string.video_play_rewind_start);
        } else {
            text = "[-" + FormatUtils.formatDuration(pressCount * 10 * 1000) + "]";
        }
        timeText.setText(text);
        if (animation != null) {
            animation.start();
        }
        // Reposted on each tap, so the burst ends 500 ms after its last tap.
        rootView.postDelayed(resetRunnable, 500);
        return canRewind;
    }

    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears the burst, then fades the oval to 0.1 alpha over 250 ms. Only at the end of
            // that fade are the animation stopped and the overlay hidden.
            pressCount = 0;
            startPosition = 0;
            firstPress = true;
            ovalView.animate().alpha(0.1f).setDuration(250).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (RewindOverlay.this.animation != null) {
                        RewindOverlay.this.animation.stop();
                    }
                    RewindOverlay.this.hide();
                }
            });
        }
    };

    @Override
    public boolean applyTheme(Theme theme, Object item, View action) {
        return false;
    }
}
