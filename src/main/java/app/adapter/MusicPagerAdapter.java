/*
 * Feeds a fixed list of fragments to a view pager, with page titles from a parallel list or, when
 * none is given, each fragment's class name.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.prisario.music.activity.base.BaseFragment2;

import java.util.List;

public class MusicPagerAdapter extends FragmentPagerAdapter {
    private List<String> titles;
    private List<BaseFragment2> fragments;

    public MusicPagerAdapter(FragmentManager fm, List<BaseFragment2> fragments, List<String> titles) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    public String makeFragmentTag(int id, int position) {
        // Builds the same tag FragmentPagerAdapter gives the fragments it adds, so a caller can
        // find an existing page through the fragment manager.
        return "android:switcher:" + id + ":" + getItemId(position);
    }

    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    public int getItemPosition(Object object) {
        // Every page reports as gone, so a data-set change makes the pager rebuild all pages.
        return POSITION_NONE;
    }

    public CharSequence getPageTitle(int position) {
        return titles == null ? fragments.get(position).getClass().getSimpleName() : titles.get(position);
    }
}
