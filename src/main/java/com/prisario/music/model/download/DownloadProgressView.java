/*
 * Draws a small round download indicator whose look depends on an integer state. States 0 to 2
 * draw a full ring in the default color plus an icon: a downward arrow for 0, two hand-like lines
 * from the center for 1, and a progress arc with a percent label for 2. State 3 draws nothing and
 * hides the view. The ring's square bounds are set only in onSizeChanged, so it is drawn from an
 * empty rectangle until the first layout. Each setter stores its value and invalidates, so the
 * next onDraw uses it.
 */
package com.prisario.music.model.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.lb.library.DensityUtils;

public class DownloadProgressView extends View {
    private RectF arcBounds;
    private Paint arcPaint;
    private int defaultColor = -855638017;

    private float progress = 0.0f;
    private String progressText = "0%";
    private int progressColor = -12517496;
    private int state = 0;
    private Paint textPaint;

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.arcPaint = new Paint(1);
        this.arcPaint.setStrokeCap(Paint.Cap.ROUND);
        this.arcPaint.setStyle(Paint.Style.STROKE);
        this.arcPaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 2.0f));
        this.textPaint = new Paint(1);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        // textPaint must already exist here, since setTextSize writes to it.
        setTextSize(10);
        this.arcBounds = new RectF();
    }

    private void drawArrowIcon(Canvas canvas) {
        // The shaft spans 40% of the height, centered vertically; with height 100 it runs from 30
        // to 70. The head lines reach a fixed 10 px back from the tip, whatever the view's size.
        float width = getWidth() / 2;
        float height = getHeight() * 0.4f;
        float height2 = (getHeight() + height) / 2.0f;
        canvas.drawLine(width, (getHeight() - height) / 2.0f, width, height2, this.arcPaint);
        canvas.drawLine(width, height2, width - 10.0f, height2 - 10.0f, this.arcPaint);
        canvas.drawLine(width, height2, width + 10.0f, height2 - 10.0f, this.arcPaint);
    }

    private void drawProgress(Canvas canvas) {
        this.arcPaint.setColor(this.progressColor);
        // 270 degrees is the top in Android's clockwise angles, so progress 0.25 sweeps 90 degrees
        // to the right side.
        canvas.drawArc(this.arcBounds, 270.0f, this.progress * 360.0f, false, this.arcPaint);
        if (this.progressText != null) {
            this.textPaint.setColor(this.defaultColor);
            canvas.drawText(this.progressText, getWidth() / 2, DensityUtils.getTextBaseline(this.textPaint, getHeight() / 2), this.textPaint);
        }
    }

    private void drawStatusIcon(Canvas canvas) {
        float width = getWidth() / 2;
        float height = getHeight() / 2;
        // One line runs straight up from the center for 25% of the height; the other, 28% long, is
        // rotated 115 degrees about the center. Save and restore keep that rotation off later
        // drawing.
        float height2 = getHeight() * 0.25f;
        float height3 = getHeight() * 0.28f;
        canvas.drawLine(width, height, width, height - height2, this.arcPaint);
        canvas.save();
        canvas.rotate(115.0f, width, height);
        canvas.drawLine(width, height, width, height - height3, this.arcPaint);
        canvas.restore();
    }

    public int getState() {
        return this.state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (3 != this.state) {
            this.arcPaint.setColor(this.defaultColor);
            canvas.drawArc(this.arcBounds, 270.0f, 360.0f, false, this.arcPaint);
            if (this.state == 0) {
                drawArrowIcon(canvas);
            } else if (1 == this.state) {
                drawStatusIcon(canvas);
            } else if (2 == this.state) {
                drawProgress(canvas);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        // The largest square that fits inside the padding, centered on the whole view: at 100x80
        // with padding 10 on every side, min is 60 and the bounds are 20,10 to 80,70.
        int min = Math.min(w - paddingLeft - paddingRight, h - paddingTop - paddingBottom);
        this.arcBounds.set((w - min) / 2, (h - min) / 2, (w + min) / 2, (h + min) / 2);
    }

    public void setDefaultColor(int color) {
        this.defaultColor = color;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // The cast truncates, so 0.999 shows "99%".
        this.progressText = ((int) (100.0f * progress)) + "%";
        invalidate();
    }

    public void setProgressColor(int color) {
        this.progressColor = color;
        invalidate();
    }

    public void setState(int state) {
        // Setting the same state again skips both the visibility change and the redraw.
        if (this.state != state) {
            this.state = state;
            setVisibility(state == 3 ? View.GONE : View.VISIBLE);
            invalidate();
        }
    }

    public void setTextSize(int size) {
        // The size is in sp, so the text follows the user's font scale.
        this.textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        invalidate();
    }
}
