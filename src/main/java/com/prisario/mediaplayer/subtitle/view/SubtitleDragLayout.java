package com.prisario.mediaplayer.subtitle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.lb.library.handler.TaskExecutor;
import com.prisario.mediaplayer.entity.MediaItem;

import app.database.MediaDao;

/**
 * Holds the subtitle view and lets the user drag it up or down over the video while enabled (the
 * player enables it while a subtitle is shown) and dragging is allowed (not while the screen is
 * locked). The shift is kept per video, in pixels, in the item's height field (its subtitle
 * position, see MediaItemRows), and restored when the video is set. Touches away from the
 * subtitle pass through.
 */
public class SubtitleDragLayout extends FrameLayout {

    private final int touchSlop;
    private float downY;
    private float startTranslation;
    private boolean dragging;
    private boolean canDrag = true;
    private View dragged;
    private MediaItem mediaItem;

    public SubtitleDragLayout(Context context) {
        this(context, null);
    }

    public SubtitleDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    /**
     * The video now playing; its saved subtitle shift is applied to the subtitle.
     */
    public void setMediaItem(MediaItem item) {
        mediaItem = item;
        float translation = item == null ? 0 : item.getLrcPosition();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(translation);
        }
    }

    private View findChildAt(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE
                    && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() + child.getTranslationY() && y < child.getBottom() + child.getTranslationY()) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isEnabled() || !canDrag) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = findChildAt(event.getX(), event.getY());
                downY = event.getY();
                dragging = false;
                if (dragged != null) {
                    startTranslation = dragged.getTranslationY();
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !canDrag || dragged == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                float translation = startTranslation + event.getY() - downY;
                // Keeps the subtitle inside this layout.
                float min = -dragged.getTop();
                float max = getHeight() - dragged.getBottom();
                dragged.setTranslationY(Math.max(min, Math.min(max, translation)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                saveShift(dragged.getTranslationY());
                dragging = false;
                dragged = null;
                return true;
            default:
                return true;
        }
    }

    private void saveShift(float translation) {
        final MediaItem item = mediaItem;
        if (item == null || item.getLrcPosition() == (int) translation) {
            return;
        }
        item.setLrcPosition((int) translation);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MediaDao.updateLrcOffset(item.getStatus(), item.getLrcOffset(), item.getLrcPosition());
            }
        });
    }
}
