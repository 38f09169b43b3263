/*
 * Tests, under Robolectric, the hooks that VideoBaseActivity and VideoBaseFragment give their
 * subclasses. HookVideoScreen and HookPage record every hook call as a string, and the tests
 * assert the order and content of those lists. The tests cover the build order of a shown page,
 * theme restyling of views found by their tags, EventBus delivery that stops once a page is
 * replaced, and async loads whose results reach onDataLoaded only for the newest request and only
 * while the view exists. Singletons are reset before each test so that theme and playback state
 * set by one test cannot leak into the next.
 */
package com.prisario.video.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;
import app.theme.DarkColorTheme;
import bus.EventBus;

import com.prisario.music.model.player.module.PlaybackFixture;

import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class VideoBaseActivityTest {

    public static class Ping {
    }

    /**
     * Records each applyTheme call as "tag colour" in styled; theming is switched off when the
     * launching intent carries the boolean extra "unthemed".
     */
    public static class HookVideoScreen extends VideoBaseActivity {
        final List<String> styled = new ArrayList<>();

        @Override
        protected int getLayoutId() {
            return R.layout.video_activity_main;
        }

        @Override
        protected void initView(View rootView, Bundle savedInstanceState) {
            // The tag lets the test recognise applyTheme calls for the toolbar as "screenToolbar
            // <colour>".
            rootView.findViewById(R.id.toolbar).setTag("screenToolbar");
        }

        @Override
        protected boolean isThemeEnabled() {
            // Returns false only when the intent has unthemed=true;
            // anUnthemedScreenStillStylesItsPage depends on this.
            return !getIntent().getBooleanExtra("unthemed", false);
        }

        @Override
        public boolean applyTheme(Theme theme, Object tag, View view) {
            // Integer concatenation prints the signed value, so 0xFF6F8CFF becomes "screenToolbar
            // -9466625"; the tests build their expected strings the same way, so the two match.
            styled.add(tag + " " + theme.getThemeColor());
            return true;
        }
    }

    /**
     * Logs hook calls in calls and delivered results in loaded; firstLoadGate lets a test hold the
     * next load open until it releases the latch.
     */
    public static class HookPage extends VideoBaseFragment {
        final List<String> calls = new ArrayList<>();
        final List<Object> loaded = new ArrayList<>();
        /**
         * Written by the test thread, and read and cleared inside loadData while the test polls
         * it; volatile makes the clearing visible across those threads.
         */
        volatile CountDownLatch firstLoadGate;

        @Override
        protected int getLayoutId() {
            calls.add("getLayoutId");
            // The layout only has to contain popup_menu_title, which onViewCreated tags so that
            // theme calls for it can be matched.
            return R.layout.popup_menu_item;
        }

        @Override
        protected void onViewCreated(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
            calls.add("onViewCreated");
            rootView.findViewById(R.id.popup_menu_title).setTag("pageTitle");
        }

        @Override
        public boolean applyTheme(Theme theme, Object tag, View view) {
            calls.add(tag + " " + theme.getThemeColor());
            return true;
        }

        @Subscribe
        public void onPing(Ping ping) {
            calls.add("ping");
        }

        @Override
        protected Object loadData(Object lastData) {
            // A gated call clears the gate, waits up to 5 s and returns "old"; ungated calls
            // return "fresh" when there is no previous data, or "after <previous>".
            CountDownLatch gate = firstLoadGate;
            if (gate != null) {
                // Clearing the gate before waiting tells the polling test that the slow load has
                // started, and it sends the next load down the fast path.
                firstLoadGate = null;
                try {
                    gate.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the thread running the load can still see the
                    // interruption.
                    Thread.currentThread().interrupt();
                }
                return "old";
            }
            // For example, lastData null gives "fresh" and lastData "fresh" gives "after fresh";
            // the load test expects only "fresh", so the newer load ran with no earlier data.
            return lastData == null ? "fresh" : "after " + lastData;
        }

        @Override
        protected void onDataLoaded(Object lastData, Object data) {
            loaded.add(data);
        }
    }

    @Before
    public void freshSingletons() throws Exception {
        // Also clears ThemeManager's private static instance by reflection, so getInstance builds
        // a new manager with its default theme.
        PlaybackFixture.resetSingletons();
        Field field = ThemeManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Only the accent colour varies; the id and picture path are fixed values for the theme
     * object.
     */
    private static DarkColorTheme dark(int accent) {
        DarkColorTheme theme = new DarkColorTheme();
        theme.setId(17);
        theme.setPicturePath("skin/res/bg_018.webp");
        theme.setThemeColor(accent);
        return theme;
    }

    private static HookPage showPage(HookVideoScreen screen) {
        HookPage page = new HookPage();
        // Idling the main looper runs the fragment transaction and its lifecycle callbacks before
        // the page is returned.
        screen.showFragment(page, false);
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static void settle() throws InterruptedException {
        // About 200 ms in total: each 10 ms sleep gives background loads time to finish, and each
        // idle runs the results they posted to the main looper.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aShownPageIsBuiltStyledAndHearsTheBusUntilReplaced() {
        HookVideoScreen screen = Robolectric.buildActivity(HookVideoScreen.class).setup().get();
        // Read before the page is shown, so the expected "pageTitle <colour>" entry uses the
        // default theme's accent.
        int color = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        HookPage page = showPage(screen);

        assertSame(page, screen.getSupportFragmentManager().findFragmentById(R.id.main_container));
        // The layout id is asked for first, then the view is created, and then the current theme
        // is applied to the tagged title.
        assertEquals(Arrays.asList("getLayoutId", "onViewCreated", "pageTitle " + color), page.calls);
        EventBus.getDefault().post(new Ping());
        // Index 3, because the build already added three entries.
        assertEquals("ping", page.calls.get(3));

        // The replacement page takes the container; after calls is cleared, an empty list shows
        // that the old page no longer receives posts.
        showPage(screen);
        page.calls.clear();
        EventBus.getDefault().post(new Ping());
        assertEquals(Collections.emptyList(), page.calls);
    }

    @Test
    public void aThemeChangeStylesTheScreenAndItsPage() {
        HookVideoScreen screen = Robolectric.buildActivity(HookVideoScreen.class).setup().get();
        HookPage page = showPage(screen);
        // Cleared so that only calls caused by the theme change are counted.
        screen.styled.clear();
        page.calls.clear();

        ThemeManager.getInstance().setCurrentTheme(dark(0xFF6F8CFF));

        // Asserted straight after setCurrentTheme, with no looper idle, for both the screen's
        // toolbar and the page's title.
        assertTrue(screen.styled.contains("screenToolbar " + 0xFF6F8CFF));
        assertTrue(page.calls.contains("pageTitle " + 0xFF6F8CFF));
    }

    @Test
    public void anUnthemedScreenStillStylesItsPage() {
        HookVideoScreen screen = Robolectric.buildActivity(HookVideoScreen.class,
                new Intent().putExtra("unthemed", true)).setup().get();
        HookPage page = showPage(screen);
        page.calls.clear();

        ThemeManager.getInstance().setCurrentTheme(dark(0xFF6F8CFF));

        // styled is never cleared in this test, so it also shows that the screen was not styled
        // during setup.
        assertEquals(Collections.emptyList(), screen.styled);
        assertTrue(page.calls.contains("pageTitle " + 0xFF6F8CFF));
    }

    @Test
    public void onlyTheNewestPageLoadIsShownAndNoneAfterTheViewIsGone() throws Exception {
        HookVideoScreen screen = Robolectric.buildActivity(HookVideoScreen.class).setup().get();
        HookPage page = showPage(screen);
        CountDownLatch gate = new CountDownLatch(1);
        page.firstLoadGate = gate;

        page.loadDataAsync();
        // Polls for up to about 5 s until loadData has taken the gate, so the held load is running
        // before the newer one starts.
        for (int i = 0; i < 5000 && page.firstLoadGate != null; i++) {
            Thread.sleep(1);
        }
        page.loadDataAsync();
        // Waits for the newer load's "fresh" result while the first load is still blocked.
        for (int i = 0; i < 500 && page.loaded.isEmpty(); i++) {
            settle();
        }
        // The held load is released only after a newer result is shown; its "old" must not reach
        // loaded.
        gate.countDown();
        settle();
        assertEquals(Collections.singletonList("fresh"), page.loaded);

        CountDownLatch lateGate = new CountDownLatch(1);
        page.firstLoadGate = lateGate;
        page.loadDataAsync();
        // Replacing the page removes its view while the gated load is still waiting.
        showPage(screen);
        lateGate.countDown();
        settle();
        // Still only "fresh": the late result was dropped because the view was gone.
        assertEquals(Collections.singletonList("fresh"), page.loaded);
    }
}
