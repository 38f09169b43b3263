package com.prisario.music.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * AndroidX's ViewPager whose page listeners also learn whether a page was selected by the user
 * (a swipe, a tap on the pager or a key) or by code (setCurrentItem, a data change).
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    /**
     * The pager's page callbacks, with the selection's origin.
     */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        /**
         * byUser is true when the user's touch or key moved the pager to this page.
         */
        void onPageSelected(int position, boolean byUser);

        void onPageScrollStateChanged(int state);
    }

    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    /** Above 0 while a touch or key event of the user is being handled. */
    private int userEventDepth;

    public ViewPager(Context context) {
        super(context);
        init();
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                dispatchPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // AndroidX selects the target page of a swipe while it handles the finger's lift,
                // so a selection made inside a user event is the user's.
                dispatchPageSelected(position, userEventDepth > 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                dispatchPageScrollStateChanged(state);
            }
        });
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Turns pages with one of the app's page effects.
     */
    public void setPageTransformer(boolean reverseDrawingOrder, final com.prisario.music.view.viewpager.transformer.PageTransformer transformer) {
        super.setPageTransformer(reverseDrawingOrder, transformer == null ? null : new androidx.viewpager.widget.ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                transformer.transform(page, position);
            }
        });
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        listeners.remove(listener);
    }

    protected void dispatchPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    protected void dispatchPageSelected(int position, boolean byUser) {
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPageSelected(position, byUser);
        }
    }

    protected void dispatchPageScrollStateChanged(int state) {
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        userEventDepth++;
        try {
            return super.onTouchEvent(event);
        } finally {
            userEventDepth--;
        }
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        userEventDepth++;
        try {
            return super.executeKeyEvent(event);
        } finally {
            userEventDepth--;
        }
    }
}
