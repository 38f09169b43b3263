/*
 * Keeps the playing position and the media length in two fields and draws them as a thin line.
 * Attaching seeds both from the AudioController and joins the event bus. The prepared and progress
 * events each update one field and request a redraw, and detaching leaves the bus, so a detached
 * view gets no events.
 */
package com.prisario.video.mode.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DensityUtils;
import com.prisario.mediaplayer.player.module.AudioController;
import com.squareup.otto.Subscribe;

import app.core.skin.theme.ThemeManager;
import app.core.video.event.player.VideoPreparedEvent;
import app.core.video.event.player.VideoProgressEvent;
import bus.EventBus;

/**
 * Thin progress line along the bottom of the player, shown while the overlay's controls are
 * hidden (the overlay shows and hides it in turn). It follows the player's progress events.
 */
public class VideoDisplayView extends View {

    private final Paint trackPaint = new Paint();
    private final Paint progressPaint = new Paint();
    private int progress;
    private int duration;

    public VideoDisplayView(Context context) {
        this(context, null);
    }

    public VideoDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0x33FFFFFF);
        // The progress colour is read from the theme once, when the view is built.
        progressPaint.setColor(ThemeManager.getInstance().getCurrentTheme().getThemeColor());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Seeded here so the line is right before the first event arrives.
        duration = AudioController.getInstance().getCurrentMediaItem().getDuration();
        progress = AudioController.getInstance().getPlayerPosition();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onMediaPrepared(VideoPreparedEvent event) {
        duration = event.getMediaItem().getDuration();
        invalidate();
    }

    @Subscribe
    public void onProgressChanged(VideoProgressEvent event) {
        progress = event.getProgress();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A 2dp strip at the very bottom: the faint track spans the full width, and the progress
        // part covers the played fraction.
        int height = DensityUtils.dp2px(getContext(), 2);
        int bottom = getHeight();
        canvas.drawRect(0, bottom - height, getWidth(), bottom, trackPaint);
        // With an unknown length (0) only the track shows, which also keeps the division from
        // dividing by zero; the fraction is capped at 1. Example: width 1000, progress 30000 and
        // duration 120000 give an end of 250.
        if (duration > 0) {
            float end = getWidth() * Math.min(1f, (float) progress / duration);
            canvas.drawRect(0, bottom - height, end, bottom, progressPaint);
        }
    }
}
