/*
 * PagerAdapter base that reuses page views. destroyItem moves a page from activeViews to a
 * recycled list, and instantiateItem takes the oldest recycled page before asking createPage for a
 * new one. Every page, new or reused, gets its position and then goes through configurePage before
 * it is attached, so subclasses must reset all page content there. getItemPosition keeps a page
 * only while its position is still below getCount() and isPageStale returns false.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.LinkedList;
import java.util.List;

public abstract class RecyclablePagerAdapter extends PagerAdapter {

    public static class PageHolder {

        public View view;
        /**
         * Set only by instantiateItem, before configurePage runs.
         */
        private int position;

        public PageHolder(View view) {
            this.view = view;
        }

        public int getPosition() {
            return position;
        }
    }

    private final List<PageHolder> recycledViews = new LinkedList<>();
    private final List<PageHolder> activeViews = new LinkedList<>();

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        PageHolder holder = (PageHolder) object;
        container.removeView(holder.view);
        activeViews.remove(holder);
        recycledViews.add(holder);
    }

    /**
     * An empty adapter, or a page at or past getCount(), always gets -2. -1 is returned only when
     * isPageStale is false.
     */
    @Override
    public int getItemPosition(Object object) {
        // -1 keeps the page, -2 asks for it to be rebuilt
        if (getCount() != 0) {
            PageHolder holder = (PageHolder) object;
            if (holder.getPosition() < getCount() && !isPageStale(holder)) {
                return -1;
            }
        }
        return -2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PageHolder holder;
        if (!recycledViews.isEmpty()) {
            holder = recycledViews.remove(0);
        } else {
            // createPage is called only when nothing is recycled.
            holder = createPage(position);
        }
        holder.position = position;
        configurePage(holder);
        container.addView(holder.view);
        activeViews.add(holder);
        return holder;
    }

    @Override
    public boolean isViewFromObject(View v, Object object) {
        return v == ((PageHolder) object).view;
    }

    public abstract PageHolder createPage(int position);

    public abstract void configurePage(PageHolder holder);

    public abstract boolean isPageStale(PageHolder holder);

    public List<PageHolder> getActiveViews() {
        return activeViews;
    }
}
