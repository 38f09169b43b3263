/*
 * Single-line text view that scrolls overflowing text once as a marquee, with a flag that can stop
 * it reporting horizontal scrollability.
 */
package com.prisario.music.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MarqueeTextView extends AppCompatTextView {
    private boolean horizontalScrollable = true;

    public MarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(1);
        setSingleLine();
    }

    @Override
    public boolean isSelected() {
        // TextView runs its marquee only while the view is selected or focused, so always
        // reporting selected keeps it scrolling without callers setting state.
        return true;
    }

    public void setHorizontalScrollable(boolean horizontalScrollable) {
        this.horizontalScrollable = horizontalScrollable;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // With the flag off, parents see this view as unable to scroll sideways whatever the text
        // width.
        if (!horizontalScrollable)
            return false;
        return super.canScrollHorizontally(direction);
    }

}
