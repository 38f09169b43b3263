/*
 * Draws a vertical column of index strings, highlights the current one and reports letters picked
 * by touch to a listener. Each entry is as tall as the text size plus 4 dp. When all entries fit,
 * the leftover height becomes spacing between them. When they do not fit, spacing is zero and
 * scrollOffset shifts the column to keep the current letter visible. Dragging past an edge and
 * pausing steps the column one entry every 200 ms. The bar hides itself 3 seconds after
 * scheduleHide, unless a touch is in progress.
 */
package com.prisario.video.view.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.lb.library.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoRecyclerIndexBar extends View {

    private final List<String> indexStrings = new ArrayList<>(27);
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };
    private Scroller scroller;
    /**
     * Vertical shift used both for drawing and for hit-testing touches. setTranslateY keeps it no
     * lower than the view height minus totalHeight.
     */
    private float scrollOffset;
    private String currentLetter;
    private Drawable selectDrawable;

    private int textSelectColor;
    private int textColor;

    private float itemSpacing;
    private float itemHeight;
    private float totalHeight;

    private Runnable scrollToTopRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops once everything fits or the column's top is reached. Each run moves down by
            // one entry height, capped at 0, then reposts itself.
            if (totalHeight <= getHeight() || scrollOffset >= 0) {
                return;
            }
            moveTo(Math.min(scrollOffset + itemHeight, 0), true);
            postDelayed(this, 200);
        }
    };
    private Runnable scrollToBottomRunnable = new Runnable() {
        @Override
        public void run() {
            // Mirror of the top runnable: stops at the bottom limit, else moves up one entry
            // height and reposts.
            if (totalHeight <= getHeight() || scrollOffset <= getHeight() - totalHeight) {
                return;
            }
            moveTo(Math.max(scrollOffset - itemHeight, getHeight() - totalHeight), true);
            postDelayed(this, 200);
        }
    };
    private boolean touching;
    private OnLetterChangedListener letterChangedListener;
    private Paint paint;

    public VideoRecyclerIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Example: with 20 px entries, 10 entries and 250 px of height after padding, totalHeight 200
     * fits. Spacing becomes 50 / 9 ≈ 5.6 px and totalHeight is raised to 250.
     */
    private void updateLayout(int w, int h) {
        if (w == 0 || h == 0 || indexStrings.isEmpty())
            return;
        h -= getPaddingBottom() + getPaddingTop();
        int itemCount = indexStrings.size();
        itemHeight = paint.getTextSize() + DensityUtils.dp2px(getContext(), 4);
        totalHeight = itemCount * itemHeight;

        if (totalHeight > h) {
            itemSpacing = 0;
            int currentPos = -1;
            if (currentLetter != null) {
                currentPos = indexStrings.indexOf(currentLetter);
            }
            // If the current letter is missing or not in the list, the last entry is the one kept
            // in view.
            if (currentPos < 0)
                currentPos = Math.max(0, indexStrings.size() - 1);
            int pos = currentPos;
            float currentTop = pos * itemHeight + pos * itemSpacing + getPaddingTop();
            // If the current entry's top is above the view, it is shifted to the top; if its
            // bottom is below, to the bottom. Otherwise the existing offset is reapplied, so the
            // clamp follows a new height.
            if (currentTop + scrollOffset < 0) {
                moveTo(-currentTop, true);
            } else if (currentTop + scrollOffset + itemHeight > getHeight()) {
                moveTo(getHeight() - currentTop - itemHeight, true);
            } else {
                setTranslateY(scrollOffset);
            }
        } else {
            itemSpacing = (h - totalHeight) / (itemCount - 1);
            totalHeight = h;
            scrollOffset = 0;
        }
        invalidate();
    }

    private void selectItemAt(float y) {
        // Undoes the drawing shift, then steps through entry slots from top to bottom. A y in a
        // gap between slots or past the last slot matches nothing and is ignored.
        y -= scrollOffset;
        float top = getPaddingTop();
        float bottom = top + itemHeight;
        int i = 0;
        for (int size = indexStrings.size(); i < size; i++) {
            if (top <= y && y <= bottom) {
                break;
            } else {
                top = bottom + itemSpacing;
                bottom = top + itemHeight;
            }
        }

        if (i >= indexStrings.size())
            return;
        String letter = indexStrings.get(i);

        // Touching the entry that is already current, or the one excluded marker entry, does
        // nothing, so the listener fires once per actual change.
        if (!letter.equals(currentLetter) && !"\u00b7".equals(letter)) {
            currentLetter = letter;
            invalidate();
            notifyLetterChanged(true);
        }
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        scroller = new Scroller(getContext());
        textSelectColor = 0xffffffff;
        textColor = 0xff000000;
    }

    private void notifyLetterChanged(boolean fromUser) {
        if (letterChangedListener != null) {
            letterChangedListener.onLetterChanged(currentLetter, fromUser);
        }
    }

    private void moveTo(float offset, boolean immediate) {
        if (immediate) {
            setTranslateY(offset);
        } else {
            scroller.startScroll(0, (int) scrollOffset, 0, (int) (offset));
        }
        invalidate();
    }

    private void setTranslateY(float offset) {
        // Only the lower bound is enforced here.
        scrollOffset = Math.max(offset, getHeight() - totalHeight);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            setTranslateY(scroller.getCurrY());
            invalidate();
        }
    }

    public void scheduleHide() {
        // No hide is scheduled while a finger is down; ACTION_UP clears touching before calling
        // this.
        if (!touching) {
            removeCallbacks(hideRunnable);
            postDelayed(hideRunnable, 3000);
        }
    }

    public void show() {
        removeCallbacks(hideRunnable);
        setVisibility(VISIBLE);
    }

    public String getCurrentLetter() {
        return currentLetter;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(0, scrollOffset);
        float itemCenterY = itemHeight / 2 + getPaddingTop();
        float centerX = getWidth() / 2f;
        for (int i = 0, size = indexStrings.size(); i < size; i++) {
            if (indexStrings.get(i).equals(currentLetter)) {
                if (selectDrawable != null) {
                    selectDrawable.setBounds(0, (int) (itemCenterY - itemHeight / 2), getWidth(), (int) (itemHeight / 2 + itemCenterY));
                    selectDrawable.draw(canvas);
                }
                paint.setColor(textSelectColor);
            } else {
                paint.setColor(textColor);
            }
            canvas.drawText(indexStrings.get(i), centerX, DensityUtils.getTextBaseline(paint, itemCenterY), paint);
            itemCenterY += itemSpacing + itemHeight;
        }
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an AT_MOST height, the bar requests just enough height for all entries plus
        // padding, capped at the available size, and measures exactly at that.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(MeasureSpec.getSize(heightMeasureSpec),
                    (int) (indexStrings.size() * (paint.getTextSize() + DensityUtils.dp2px(getContext(), 4))) + getPaddingTop() + getPaddingBottom()), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateLayout(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event cancels pending edge scrolls and the pending hide; a move outside the
        // edges posts them again.
        removeCallbacks(scrollToBottomRunnable);
        removeCallbacks(scrollToTopRunnable);
        removeCallbacks(hideRunnable);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touching = false;
                scheduleHide();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Past the bottom edge no entry is selected. Because each move first removes the
                // callback, stepping begins only after 200 ms without a further move event.
                if (event.getY() > getHeight()) {
                    postDelayed(scrollToBottomRunnable, 200);
                    return true;
                }
                if (event.getY() < 0) {
                    postDelayed(scrollToTopRunnable, 200);
                    return true;
                }
                break;
            // Other actions, such as extra-pointer events, are consumed without selecting.
            default:
                return true;
        }
        selectItemAt(event.getY());
        return true;
    }

    public void setCurrentLetter(String currentLetter) {
        // Layout is redone only on a real change, to keep the new letter in view. The listener is
        // always notified, with fromUser false.
        if (currentLetter == null || !currentLetter.equals(this.currentLetter)) {
            this.currentLetter = currentLetter;
            updateLayout(getWidth(), getHeight());
        }
        notifyLetterChanged(false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        removeCallbacks(hideRunnable);
        if (!enabled) {
            setVisibility(View.GONE);
        }
    }

    public void setIndexStrings(List<String> indexStrings) {
        // currentLetter is cleared first, so the check below always passes and the first entry
        // becomes current. An empty list gives "#".
        this.currentLetter = null;
        this.indexStrings.clear();
        this.indexStrings.addAll(indexStrings);
        if (currentLetter == null) {
            currentLetter = indexStrings.isEmpty() ? "#" : this.indexStrings.get(0);
        }
        // The size is recomputed now and a new measure requested, because onMeasure's AT_MOST
        // height depends on the entry count.
        updateLayout(getWidth(), getHeight());
        requestLayout();
        invalidate();
    }

    public void setOnLetterChangedListener(OnLetterChangedListener letterChangedListener) {
        this.letterChangedListener = letterChangedListener;
    }

    public void setTextSelectDrawable(int drawableRes) {
        setTextSelectDrawable(getResources().getDrawable(drawableRes));
    }

    public void setTextSelectDrawable(Drawable selectDrawable) {
        this.selectDrawable = selectDrawable;
        invalidate();
    }

    /**
     * The colour of the current letter and of the others.
     */
    public void setIndexColors(int selectColor, int color) {
        textSelectColor = selectColor;
        textColor = color;
        invalidate();
    }

    public void setTextSize(int textSize) {
        // The size is taken in sp, and entry height follows it through updateLayout.
        paint.setTextSize(DensityUtils.sp2px(getContext(), textSize));
        updateLayout(getWidth(), getHeight());
    }

    public interface OnLetterChangedListener {
        void onLetterChanged(String letter, boolean fromUser);
    }
}
