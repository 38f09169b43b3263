package com.prisario.music.view.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * Pages reuse views: destroyItem moves a holder to a scrap list, and instantiateItem takes from
 * that list before it calls createHolder.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {
    private final List<ItemHolder> scrapHolders = new LinkedList<ItemHolder>();
    private final List<ItemHolder> activeHolders = new LinkedList<ItemHolder>();

    // Recycled views keep the layout state of their previous pager slot; clear it. The pager keeps
    // that state (width factor, position, child index, measure flag) in fields of its own
    // LayoutParams, so the view gets new pager LayoutParams, which start with all of it cleared.
    private void resetLayoutParams(View view) {
        if (view.getLayoutParams() instanceof ViewPager.LayoutParams) {
            view.setLayoutParams(new ViewPager.LayoutParams());
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Every object this adapter hands to the pager comes from instantiateItem, so it is always
        // an ItemHolder.
        ItemHolder itemHolder = (ItemHolder) object;
        container.removeView(itemHolder.view);
        activeHolders.remove(itemHolder);
        // The holder keeps its view, so the next instantiateItem can bind it again instead of
        // creating a new one.
        scrapHolders.add(itemHolder);
    }

    @Override
    public int getItemPosition(Object object) {
        // -2: the page has to be recreated, -1: the page stays as it is
        if (getCount() == 0) {
            return -2;
        }
        ItemHolder itemHolder = (ItemHolder) object;
        // A true isHolderStale forces the page to be recreated. So does a holder left past the end
        // after the data shrank, e.g. count 3 with holder position 5.
        if (itemHolder.getPosition() >= getCount() || isHolderStale(itemHolder)) {
            return -2;
        }
        return -1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ItemHolder itemHolder;
        if (!scrapHolders.isEmpty()) {
            // Any scrap holder can serve any position because bindHolder overwrites it. The
            // position given to createHolder matters only when the scrap list is empty.
            itemHolder = scrapHolders.remove(0);
        } else {
            itemHolder = createHolder(position);
        }
        // Set before bindHolder so the subclass can read it through getPosition.
        itemHolder.position = position;
        bindHolder(itemHolder);
        itemHolder.view.setTag(itemHolder);
        resetLayoutParams(itemHolder.view);
        container.addView(itemHolder.view);
        activeHolders.add(itemHolder);
        return itemHolder;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((ItemHolder) object).view;
    }

    /**
     * Returns the live list itself, which changes as pages are created and destroyed.
     */
    public List<ItemHolder> getActiveHolders() {
        return activeHolders;
    }

    public abstract void bindHolder(ItemHolder itemHolder);

    public abstract ItemHolder createHolder(int position);

    public abstract boolean isHolderStale(ItemHolder itemHolder);

    public static class ItemHolder {
        public View view;
        private int position;

        public ItemHolder(View view) {
            this.view = view;
        }

        public int getPosition() {
            return position;
        }
    }
}
