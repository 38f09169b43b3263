/*
 * Animated equaliser icon: a row of vertical bars whose tops move up and down every 30 ms while
 * music plays. initBars lays the bars out from the view size, animationRunnable moves them and
 * redraws, and the paused and visible flags decide whether that runnable is scheduled. While
 * attached, the view follows AudioController's play state and the theme colour through its
 * listener callbacks.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.music.activity.base.MusicEventListener;
import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.DensityUtils;

import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;

public class PlayStateView extends View implements MusicEventListener {

    private int barCount = 4;
    private Paint paint;
    private int color = 0xfff0f0f0;
    private boolean paused = true;
    private boolean visible = true;
    private float barSpeed;
    /**
     * Four floats per bar in drawLines order, x and top y then x and bottom y, so index i*4+1 is
     * the moving top and i*4+3 the fixed bottom.
     */
    private float[] barPoints;
    private boolean[] barRising;
    private final float strokeWidth;
    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            removeCallbacks(animationRunnable);
            postDelayed(this, 30);
            // Move each bar's top end and reverse its direction at the limits
            if(barRising !=null){
                for (int i = 0; i < barCount; i++) {
                    if (barRising[i]) {
                        barPoints[i * 4 + 1] -= barSpeed;
                        if (barPoints[i * 4 + 1] <= getPaddingTop()) {
                            barPoints[i * 4 + 1] = getPaddingTop();
                            barRising[i] = false;
                        }
                    } else {
                        barPoints[i * 4 + 1] += barSpeed;
                        // Reaching the bottom means the bar has shrunk to zero length, so it turns
                        // to rise again.
                        if (barPoints[i * 4 + 1] >= barPoints[i * 4 + 3]) {
                            barPoints[i * 4 + 1] = barPoints[i * 4 + 3];
                            barRising[i] = true;
                        }
                    }
                }
                invalidate();
            }

        }
    };

    public PlayStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = DensityUtils.dp2px(context, 3f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
    }

    public void setNum(int num) {
        if (barCount == num)
            return;
        // If the view has no size yet, initBars does nothing and onSizeChanged later builds the
        // arrays with the new count.
        if (num < 2) {
            throw new IllegalArgumentException("illegal num in PlayStateView!");
        }
        this.barCount = num;
        initBars(getWidth(), getHeight());
        invalidate();
    }

    public void setColor(int color) {
        if (this.color == color)
            return;
        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        initBars(w, h);
    }

    private void initBars(int w, int h) {
        if (w > 0 && h > 0) {
            barPoints = new float[barCount * 4];
            barRising = new boolean[barCount];
            // Each bar sits centred in an equal slot: width 100, no padding, a 6 px stroke and 4
            // bars give barGap (100-24)/4 = 19 and bars at x 12.5, 37.5, 62.5 and 87.5.
            float barGap = (w - strokeWidth * barCount - getPaddingLeft() - getPaddingRight()) / barCount;
            float x = getPaddingLeft() + barGap / 2 + strokeWidth / 2;
            float y = h - getPaddingBottom();
            // A full sweep between top padding and bottom takes 12 ticks of 30 ms, about 360 ms.
            barSpeed = (h - getPaddingTop() - getPaddingBottom()) / 12f;
            boolean rising = false;
            // p is each bar's starting length as a fraction of content height; with 4 bars it runs
            // 0.8, 0.05, 0.3, 0.55, wrapping past 1, while rising alternates so neighbours move
            // oppositely.
            float p = 0.8f;
            for (int i = 0; i < barCount; i++) {
                barPoints[i * 4 + 0] = x;
                barPoints[i * 4 + 1] = (y - (h - getPaddingTop() - getPaddingBottom()) * p);
                barPoints[i * 4 + 2] = x;
                barPoints[i * 4 + 3] = y;
                x += barGap + strokeWidth;
                rising = !rising;
                barRising[i] = rising;
                p += 1f / barCount;
                if (p > 1) {
                    p -= 1;
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Current play state and colour are applied before registering, so the view is right
        // before any callback arrives.
        if (!isInEditMode()) {
            setPaused(!AudioController.getInstance().isPlaying());
            onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
            AudioController.getInstance().addListener(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawLines(barPoints, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (!isInEditMode()) {
            // Removing the runnable ends its self-reposting chain.
            removeCallbacks(animationRunnable);
            AudioController.getInstance().removeListener(this);
        }
        super.onDetachedFromWindow();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        updateAnimation();
    }

    private void updateAnimation() {
        removeCallbacks(animationRunnable);
        // paused starts true, so nothing animates until a playing state arrives; each call first
        // cancels the pending tick.
        if (visible && !paused) {
            post(animationRunnable);
        }
    }

    @Override
    public void onMusicListChanged() {

    }

    @Override
    public void onPlayModeChanged() {

    }

    @Override
    public void onThemeChanged(Theme theme) {
        setColor(theme.getThemeColor());
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        setPaused(!isPlaying);
    }

    public void onMediaDataChanged() {

    }

    @Override
    public void onMusicChanged(Music play) {

    }

    @Override
    public void onEffectChanged(Object o) {

    }

    /**
     * Only this boolean overload updates the visible flag that gates the animation;
     * View.setVisibility(int) changes display alone.
     */
    public void setVisibility(boolean visibility) {
        visible = visibility;
        setVisibility(visible ? VISIBLE : GONE);
        updateAnimation();
    }
}
