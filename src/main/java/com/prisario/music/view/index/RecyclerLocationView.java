package com.prisario.music.view.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The button that scrolls a list back to the song that is playing. It shows only while it is
 * allowed, attached to a list, given a position, and that row is not wholly on screen; a click
 * brings the row to the top. Without an image it draws a target (a ring with a dot).
 */
public class RecyclerLocationView extends AppCompatImageView implements View.OnClickListener {

    private RecyclerView recyclerView;
    private int position = -1;
    private boolean allowShown = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            updateVisibility();
        }
    };

    public RecyclerLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        setVisibility(GONE);
    }

    /**
     * Follows this list: its scrolling shows and hides the button, and a click scrolls it.
     */
    public void attachTo(RecyclerView recyclerView) {
        if (this.recyclerView == recyclerView) {
            return;
        }
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
        updateVisibility();
    }

    /**
     * Stops following the list, if it is the one followed, and hides the button.
     */
    public void detachFrom(RecyclerView recyclerView) {
        if (this.recyclerView != null && this.recyclerView == recyclerView) {
            recyclerView.removeOnScrollListener(scrollListener);
            this.recyclerView = null;
            updateVisibility();
        }
    }

    /**
     * The adapter position of the playing row; -1 when none is in the list.
     */
    public void setPosition(int position) {
        this.position = position;
        updateVisibility();
    }

    public void setAllowShown(boolean allowShown) {
        this.allowShown = allowShown;
        updateVisibility();
    }

    private void updateVisibility() {
        setVisibility(shouldShow() ? VISIBLE : GONE);
    }

    private boolean shouldShow() {
        if (!allowShown || recyclerView == null || position < 0) {
            return false;
        }
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter == null || position >= adapter.getItemCount()) {
            return false;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            LinearLayoutManager linear = (LinearLayoutManager) manager;
            int first = linear.findFirstCompletelyVisibleItemPosition();
            int last = linear.findLastCompletelyVisibleItemPosition();
            // Nothing laid out yet: wait for the first scroll callback.
            if (first == RecyclerView.NO_POSITION) {
                return false;
            }
            return position < first || position > last;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (recyclerView == null || position < 0) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        recyclerView.stopScroll();
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        // scrollToPosition reports no scroll until the next layout.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                updateVisibility();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null) {
            super.onDraw(canvas);
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 4f;
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(2f, radius / 4));
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, radius / 3, paint);
    }
}
