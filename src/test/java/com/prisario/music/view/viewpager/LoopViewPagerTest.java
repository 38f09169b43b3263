/*
 * Runs LoopViewPager in a live activity with a small TextView adapter. The first test shows that
 * it wraps from the last page to the first and back, whether moved by keys, by code or by a swipe.
 * The listener logs each selected position with whether the user caused it. settle pumps the main
 * looper frame by frame while calling computeScroll, so scroll animations finish before the page
 * under scrollX is read. The second test grows a one-page adapter and checks where the new pages
 * sit on the loop around the first.
 */
package com.prisario.music.view.viewpager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoopViewPagerTest {

    /**
     * Keeps every page it made where it is on a data change, as the mini player's pages do.
     */
    static class Pages extends PagerAdapter {
        final List<String> names = new ArrayList<>();

        Pages(String... names) {
            this.names.addAll(Arrays.asList(names));
        }

        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView view = new TextView(container.getContext());
            view.setText(names.get(position));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_UNCHANGED keeps existing page views in place on notifyDataSetChanged, which
            // the second test depends on.
            return POSITION_UNCHANGED;
        }
    }

    private LoopViewPager pager;
    private final List<String> selected = new ArrayList<>();

    @Before
    public void showPager() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        pager = new LoopViewPager(activity);
        activity.setContentView(pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position, boolean byUser) {
                selected.add(position + (byUser ? " user" : " code"));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Lets pending main-thread work from attaching the pager run before a test sets an
        // adapter.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void settle() {
        // 120 frames of 16 ms is about 1.9 s of simulated time. computeScroll is called by hand
        // each frame to advance the scroller.
        for (int frame = 0; frame < 120; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    private void key(int keyCode) {
        pager.executeKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // Settling afterwards lets the page change animation end before the test reads the
        // position.
        settle();
    }

    private void swipeLeft() {
        long time = android.os.SystemClock.uptimeMillis();
        int y = pager.getHeight() / 2;
        // A drag from x 300 to 20 over 100 ms, ending with ACTION_UP at the last point: 280px to
        // the left, towards the next page.
        int[] xs = {300, 280, 220, 140, 60, 20};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(time, time + i * 20L, action, xs[i], y, 0);
            pager.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }

    private String shownPage() {
        // The shown page is the child whose left edge equals the current scroll offset; pageAt
        // returns null if no child starts there.
        return pageAt(pager.getScrollX());
    }

    private String pageAt(int left) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == left) {
                return ((TextView) child).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void swipingPastEitherEndComesRoundToTheOtherEnd() {
        pager.setAdapter(new Pages("A", "B", "C"));
        settle();
        // Setting an adapter selects position 0, logged as a code change.
        assertEquals(0, pager.getCurrentItem());
        assertEquals("A", shownPage());

        // Left from the first page wraps to the last, C at position 2; right from there wraps back
        // to A.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("C", shownPage());

        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("A", shownPage());

        // A jump set by code without animation is logged as code. The swipe left from C then wraps
        // forward to A and is logged as user.
        pager.setCurrentItem(2, false);
        settle();
        assertEquals("C", shownPage());
        swipeLeft();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("A", shownPage());
        assertEquals(Arrays.asList("0 code", "2 user", "0 user", "2 code", "0 user"), selected);
    }

    @Test
    public void pagesAddedToASinglePageKeepTheFirstOneShown() {
        Pages pages = new Pages("A");
        pager.setAdapter(pages);
        settle();

        pages.names.addAll(Arrays.asList("B", "C"));
        pages.notifyDataSetChanged();
        settle();

        assertEquals(0, pager.getCurrentItem());
        assertEquals("A", shownPage());
        // After growing from one page to three, C is laid out one page width left of A, the page a
        // move left wraps to, while A stays at position 0.
        assertEquals("C", pageAt(pager.getScrollX() - pager.getWidth()));
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("C", shownPage());
    }
}
