package com.prisario.music.view.viewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * A ViewPager that goes round: swiping past the last page shows the first and past the first the
 * last. With n > 1 pages the adapter is wrapped so the pager holds n + 2 pages, a copy of the last
 * page before the first and a copy of the first after the last; once a swipe settles on a copy, the
 * pager jumps without animation to the page it copies. Callers see only the adapter's own
 * positions: setCurrentItem, getCurrentItem and the listeners all speak in 0..n-1.
 */
public class LoopViewPager extends ViewPager {

    private LoopAdapter loopAdapter;
    private int lastSelected = -1;
    private int scrollState = SCROLL_STATE_IDLE;
    /** Set while AndroidX's own key handling calls setCurrentItem with its own positions. */
    private boolean rawPositions;

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (loopAdapter != null) {
            loopAdapter.release();
        }
        loopAdapter = adapter == null ? null : new LoopAdapter(adapter);
        lastSelected = -1;
        super.setAdapter(loopAdapter);
        if (loopAdapter != null) {
            super.setCurrentItem(loopAdapter.toOuter(0), false);
        }
    }

    @Override
    public int getCurrentItem() {
        int outer = super.getCurrentItem();
        return loopAdapter == null ? outer : loopAdapter.toInner(outer);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(outerOf(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(outerOf(item), smoothScroll);
    }

    private int outerOf(int item) {
        if (rawPositions || loopAdapter == null) {
            return item;
        }
        int count = loopAdapter.getRealCount();
        return loopAdapter.toOuter(Math.max(0, Math.min(count - 1, item)));
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        boolean raw = rawPositions;
        rawPositions = true;
        try {
            return super.executeKeyEvent(event);
        } finally {
            rawPositions = raw;
        }
    }

    @Override
    public boolean arrowScroll(int direction) {
        boolean raw = rawPositions;
        rawPositions = true;
        try {
            return super.arrowScroll(direction);
        } finally {
            rawPositions = raw;
        }
    }

    @Override
    protected void dispatchPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.dispatchPageScrolled(loopAdapter == null ? position : loopAdapter.toInner(position),
                positionOffset, positionOffsetPixels);
    }

    /**
     * The jump from a copy to the page it copies selects the same page again; that is not told.
     */
    @Override
    protected void dispatchPageSelected(int position, boolean byUser) {
        int inner = loopAdapter == null ? position : loopAdapter.toInner(position);
        if (inner != lastSelected) {
            lastSelected = inner;
            super.dispatchPageSelected(inner, byUser);
        }
    }

    @Override
    protected void dispatchPageScrollStateChanged(int state) {
        scrollState = state;
        if (state == SCROLL_STATE_IDLE) {
            leaveCopy();
        }
        super.dispatchPageScrollStateChanged(state);
    }

    // From a copy at either end to the page it copies.
    private void leaveCopy() {
        if (loopAdapter == null || scrollState != SCROLL_STATE_IDLE) {
            return;
        }
        int outer = super.getCurrentItem();
        int twin = loopAdapter.toOuter(loopAdapter.toInner(outer));
        if (twin != outer) {
            super.setCurrentItem(twin, false);
        }
    }

    /**
     * Shows the wrapped adapter's pages with one copy at each end, and passes every call on with
     * the adapter's own position.
     */
    private class LoopAdapter extends PagerAdapter {
        private final PagerAdapter adapter;
        /** The count the pager's positions were made with; going to or from one page shifts them. */
        private int knownCount;
        private boolean shifted;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                int inner = innerOf(LoopViewPager.super.getCurrentItem(), knownCount);
                shifted = knownCount != adapter.getCount();
                knownCount = adapter.getCount();
                notifyDataSetChanged();
                shifted = false;
                if (knownCount > 0) {
                    LoopViewPager.super.setCurrentItem(toOuter(Math.min(inner, knownCount - 1)), false);
                }
            }
        };

        LoopAdapter(PagerAdapter adapter) {
            this.adapter = adapter;
            knownCount = adapter.getCount();
            adapter.registerDataSetObserver(observer);
        }

        void release() {
            adapter.unregisterDataSetObserver(observer);
        }

        int getRealCount() {
            return adapter.getCount();
        }

        boolean loops() {
            return adapter.getCount() > 1;
        }

        int toOuter(int inner) {
            return loops() ? inner + 1 : inner;
        }

        int toInner(int outer) {
            return innerOf(outer, adapter.getCount());
        }

        private int innerOf(int outer, int count) {
            return count > 1 ? ((outer - 1) % count + count) % count : outer;
        }

        @Override
        public int getCount() {
            int count = adapter.getCount();
            return count > 1 ? count + 2 : count;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            adapter.startUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return adapter.instantiateItem(container, toInner(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adapter.destroyItem(container, toInner(position), object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            adapter.setPrimaryItem(container, toInner(position), object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            adapter.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return adapter.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            if (shifted) {
                return POSITION_NONE;
            }
            int position = adapter.getItemPosition(object);
            return position >= 0 ? toOuter(position) : position;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return adapter.getPageTitle(toInner(position));
        }

        @Override
        public float getPageWidth(int position) {
            return adapter.getPageWidth(toInner(position));
        }

        @Override
        public Parcelable saveState() {
            return adapter.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            adapter.restoreState(state, loader);
        }
    }
}
