/*
 * Hosts the library as a five-page ViewPager: the all-tracks list followed by four
 * MusicSetFragment2 pages built from the ids -4, -5, -6 and -8. The current page is found through
 * the adapter's fragment tags, and the overflow menu, sort changes and location index are sent to
 * that page. The selected index is saved in the instance state and restored on re-creation, and
 * each page change asks the activity to rebuild its menu.
 */
package com.prisario.music.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment2;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.FloatingActionView;
import com.prisario.music.view.index.RecyclerLocationView;

import app.base.popup.ListPopupMenu;
import app.adapter.MusicPagerAdapter;
import app.menu.MusicListMenu;
import app.menu.MusicSetMenu2;
import app.music.util.MusicSetUtil;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;

public class LibraryFragment extends BaseFragment2 implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private MusicPagerAdapter pagerAdapter;
    /**
     * One location index is shared by all pages, and attachLocationView hands it to whichever page
     * is current.
     */
    private RecyclerLocationView locationView;

    public static LibraryFragment newInstance() {
        return new LibraryFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_library;
    }

    @Override
    protected void onViewCreated(View rootView, LayoutInflater inflater, Bundle args) {
        // Page order is fixed here and must match the cases in showCurrentMenu, where position 1
        // maps to -4, position 2 to -5 and so on.
        ArrayList<BaseFragment2> list = new ArrayList<>(5);
        list.add(MusicSetFragment.newInstance(MusicSetUtil.newTracksSet(activity)));
        list.add(MusicSetFragment2.newInstance(-4));
        list.add(MusicSetFragment2.newInstance(-5));
        list.add(MusicSetFragment2.newInstance(-6));
        list.add(MusicSetFragment2.newInstance(-8));

        pagerAdapter = new MusicPagerAdapter(getChildFragmentManager(), list, null);
        viewPager = rootView.findViewById(R.id.fragment_library_pager);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);

        locationView = rootView.findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
        // Re-creation supplies the index saved in onSaveInstanceState. The jump is not animated,
        // and a first launch stays on page 0.
        if (args != null)
            viewPager.setCurrentItem(args.getInt("pager_index", 0), false);
        ((MainActivity) activity).bindViewPager(viewPager);
    }

    @Override
    public void attachLocationView(FloatingActionView floatButton, RecyclerLocationView locationView) {
        if (this.locationView != null)
            this.locationView.post(new Runnable() {
                @Override
                public void run() {
                    BaseFragment2 fragment = (BaseFragment2) getCurrentFragment();
                    if (fragment != null) {
                        // Pages get a null floating button, since this fragment only provides the
                        // location index.
                        fragment.attachLocationView(null, LibraryFragment.this.locationView);
                    } else {
                        LibraryFragment.this.locationView.setAllowShown(false);
                    }
                }
            });
    }

    public Fragment getCurrentFragment() {
        Fragment fragment = null;
        try {
            // Looks the page up by the adapter's tag for the pager id and current position. Any
            // exception is printed and gives null, which callers treat as no page.
            fragment = getChildFragmentManager().findFragmentByTag(
                    pagerAdapter.makeFragmentTag(viewPager.getId(), viewPager.getCurrentItem()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    public void updateCurrentSort(int sort) {
        BaseFragment2 fragment = (BaseFragment2) getCurrentFragment();
        // Only MusicSetFragment2 pages take a view mode, so a sort sent while the tracks page is
        // shown is ignored.
        if (fragment instanceof MusicSetFragment2) {
            ((MusicSetFragment2) fragment).setViewMode(sort);
        }
    }

    public void showCurrentMenu(final View anchorView) {
        ListPopupMenu<BaseActivity> menu = null;
        int position = viewPager.getCurrentItem();
        switch (position) {
            case 0:
                // The tracks page builds and shows its own set menu here, leaving menu null so the
                // shared show call below is skipped.
                BaseFragment2 fragment = (BaseFragment2) getCurrentFragment();
                if (fragment instanceof MusicSetFragment) {
                    MusicSet set = ((MusicSetFragment) fragment).musicSet;
                    new MusicSetMenu2(activity, set).show(anchorView);
                }
                break;
            case 1:
                menu = new MusicListMenu(activity, -4);
                break;
            case 2:
                menu = new MusicListMenu(activity, -5);
                break;
            case 3:
                menu = new MusicListMenu(activity, -6);
                break;
            case 4:
                menu = new MusicListMenu(activity, -8);
                break;
        }
        if (menu != null) {
            menu.show(anchorView);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // The activity rebuilds its options menu because the menu offered depends on which page is
        // current.
        activity.refreshMenu();
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back by onViewCreated on re-creation.
        outState.putInt("pager_index", viewPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }
}
