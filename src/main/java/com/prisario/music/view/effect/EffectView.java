package com.prisario.music.view.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * Draws the music's spectrum as a ring around the album picture in one of seven styles (the
 * effect index, -1 for none): bars, dots, a wave line, rings, double bars, dashes or a filled
 * shape. It reads FFT frames and lets the bars sink while the music is paused.
 */
public class EffectView extends View {

    private static final int BANDS = 64;
    private static final int[] DEFAULT_COLORS = {R.color.effect_color_1, R.color.effect_color_2,
            R.color.effect_color_3, R.color.effect_color_4, R.color.effect_color_5,
            R.color.effect_color_6, R.color.effect_color_7};

    private final float[] levels = new float[BANDS];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int effect = -1;
    private int color = 0xffffffff;
    private boolean useDefaultColor;
    private boolean playing;

    public EffectView(Context context) {
        this(context, null);
    }

    public EffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * The style to draw, 0 to 6; -1 (or any other value) draws nothing.
     */
    public void setEffectDrawable(int effect) {
        this.effect = effect >= 0 && effect < DEFAULT_COLORS.length ? effect : -1;
        invalidate();
    }

    /**
     * The colour taken from the album picture.
     */
    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    /**
     * True draws in the effect's own colour instead of the one set with setColor.
     */
    public void setEnabledDefaultColor(boolean enabled) {
        this.useDefaultColor = enabled;
        invalidate();
    }

    /**
     * While not playing the levels sink to nothing.
     */
    public void setPlayState(boolean playing) {
        this.playing = playing;
        if (!playing) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * Takes one FFT frame (pairs of real and imaginary bytes) and redraws.
     */
    public void setVisualizerData(byte[] fft) {
        if (fft == null || fft.length < 4) {
            return;
        }
        int bins = fft.length / 2 - 1;
        for (int band = 0; band < BANDS; band++) {
            int bin = 1 + band * bins / BANDS;
            float re = fft[bin * 2];
            float im = fft[bin * 2 + 1];
            float magnitude = (float) Math.min(1.0, Math.hypot(re, im) / 128.0);
            float target = playing ? magnitude : 0f;
            // Rises at once, falls gently.
            levels[band] = Math.max(target, levels[band] * 0.85f);
        }
        postInvalidateOnAnimation();
    }

    private int drawColor() {
        if (useDefaultColor && effect >= 0) {
            return ContextCompat.getColor(getContext(), DEFAULT_COLORS[effect]);
        }
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (effect < 0) {
            return;
        }
        boolean moving = false;
        if (!playing) {
            for (int i = 0; i < BANDS; i++) {
                levels[i] *= 0.85f;
                moving |= levels[i] > 0.01f;
            }
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.72f;
        float room = Math.min(cx, cy) - radius;
        paint.setColor(drawColor());
        paint.setStrokeWidth(Math.max(2f, radius * 0.02f));
        paint.setStyle(effect == 6 ? Paint.Style.FILL : Paint.Style.STROKE);
        path.reset();
        for (int i = 0; i < BANDS; i++) {
            double angle = 2 * Math.PI * i / BANDS - Math.PI / 2;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            float length = room * levels[i];
            float inner = radius;
            float outer = radius + length;
            switch (effect) {
                case 1:
                    canvas.drawCircle(cx + outer * cos, cy + outer * sin, paint.getStrokeWidth(), paint);
                    break;
                case 2:
                case 6:
                    if (i == 0) {
                        path.moveTo(cx + outer * cos, cy + outer * sin);
                    } else {
                        path.lineTo(cx + outer * cos, cy + outer * sin);
                    }
                    break;
                case 3:
                    if (i % 16 == 0) {
                        canvas.drawCircle(cx, cy, radius + room * levels[i], paint);
                    }
                    break;
                case 4:
                    inner = radius - length / 2;
                    canvas.drawLine(cx + inner * cos, cy + inner * sin, cx + outer * cos, cy + outer * sin, paint);
                    break;
                case 5:
                    if (i % 2 == 0) {
                        canvas.drawLine(cx + inner * cos, cy + inner * sin, cx + outer * cos, cy + outer * sin, paint);
                    }
                    break;
                default:
                    canvas.drawLine(cx + inner * cos, cy + inner * sin, cx + outer * cos, cy + outer * sin, paint);
                    break;
            }
        }
        if (effect == 2 || effect == 6) {
            path.close();
            canvas.drawPath(path, paint);
        }
        if (moving) {
            postInvalidateOnAnimation();
        }
    }
}
