/*
 * Robolectric tests for the BaseFragment2 lifecycle, driven through HookFragment, which records
 * each hook it receives. Before each test the playback and ThemeManager singletons are cleared and
 * the fragment is added with commitNow to a BaseActivityTest.HookScreen. The tests check the order
 * of layout, view and theme hooks, that theme and music changes arrive only while the fragment is
 * attached, and that loadData results reach onDataLoaded only for the newest load and only while
 * the fragment still has its view. Loads run off the main thread, so the tests sleep and idle the
 * main looper to let results arrive.
 */
package com.prisario.music.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.PlaybackFixture;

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

import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class BaseFragment2Test {

    /**
     * Every hook is recorded in calls as a short string, and every value passed to onDataLoaded
     * goes into loaded, so tests can assert on order and content.
     */
    public static class HookFragment extends BaseFragment2 {
        final List<String> calls = new ArrayList<>();
        final List<Object> loaded = new ArrayList<>();
        View createdRoot;
        /**
         * Volatile because the test thread sets it and polls for it to become null while loadData
         * reads and clears it on the thread the load runs on.
         */
        volatile CountDownLatch firstLoadGate;

        @Override
        protected int getLayoutId() {
            calls.add("getLayoutId");
            return R.layout.popup_menu_item;
        }

        @Override
        protected void onViewCreated(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
            calls.add("onViewCreated");
            createdRoot = rootView;
        }

        @Override
        public void applyTheme(Theme theme) {
            calls.add("applyTheme " + theme.getThemeColor());
            super.applyTheme(theme);
        }

        @Override
        public void onMusicChanged(Music music) {
            calls.add("music " + music.getTitle());
        }

        @Override
        public void onPlayModeChanged() {
            calls.add("mode");
        }

        @Override
        protected Object loadData(Object lastData) {
            // The gate is read into a local and cleared before waiting, so only the first load
            // after it is set blocks and returns "old", while any later load falls through.
            CountDownLatch gate = firstLoadGate;
            if (gate != null) {
                firstLoadGate = null;
                try {
                    gate.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return "old";
            }
            // Returns "fresh" when no earlier result is passed in and "after X" otherwise, so a
            // test can see which result was handed on as lastData.
            return lastData == null ? "fresh" : "after " + lastData;
        }

        @Override
        protected void onDataLoaded(Object lastData, Object data) {
            loaded.add(data);
        }
    }

    private BaseActivityTest.HookScreen screen;
    private HookFragment fragment;

    @Before
    public void showFragment() throws Exception {
        PlaybackFixture.resetSingletons();
        Field field = ThemeManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        screen = Robolectric.buildActivity(BaseActivityTest.HookScreen.class).setup().get();
        fragment = new HookFragment();
        // commitNow adds the fragment at once, so its view and first hooks exist when setup
        // returns.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    private void removeFragment() {
        screen.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
    }

    private static DarkColorTheme dark(int accent) {
        DarkColorTheme theme = new DarkColorTheme();
        theme.setId(17);
        theme.setPicturePath("skin/res/bg_018.webp");
        theme.setThemeColor(accent);
        return theme;
    }

    /**
     * Twenty rounds of a 10 ms sleep followed by a main-looper idle, giving background loads time
     * to post their results and then running them.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theFragmentBuildsItsLayoutThenStylesIt() {
        int color = ThemeManager.getInstance().getCurrentTheme().getThemeColor();

        // Only the first three calls are checked: the layout id is asked for first, then
        // onViewCreated runs, and only then is the current theme applied.
        assertEquals(Arrays.asList("getLayoutId", "onViewCreated", "applyTheme " + color),
                fragment.calls.subList(0, 3));
        assertSame(fragment.getView(), fragment.createdRoot);
        assertNotNull(fragment.createdRoot.findViewById(R.id.popup_menu_title));
        // The base class's activity field must point to the host screen.
        assertSame(screen, fragment.activity);
    }

    @Test
    public void themeAndMusicChangesReachTheFragmentOnlyWhileItHasItsView() {
        fragment.calls.clear();
        AudioController audio = AudioController.getInstance();
        Music music = new Music(3);
        music.setTitle("Song C");

        ThemeManager.getInstance().setCurrentTheme(dark(0xFF6F8CFF));
        audio.notifyMusicChanged(music);
        // Setting the mode to its current value must still report a mode change.
        audio.setAudioMode(audio.getAudioMode());

        assertEquals(Arrays.asList("applyTheme " + 0xFF6F8CFF, "music Song C", "mode"), fragment.calls);

        removeFragment();
        fragment.calls.clear();
        // After removal, neither a theme change nor a music change may reach the fragment.
        ThemeManager.getInstance().setCurrentTheme(dark(0xFF81DD90));
        audio.notifyMusicChanged(music);
        assertEquals(Collections.emptyList(), fragment.calls);
        assertFalse(audio.getListeners().contains(fragment));
        // The fragment leaves AudioController's listeners while the screen, which is also a
        // listener, stays registered.
        assertTrue(audio.getListeners().contains(screen));
    }

    @Test
    public void onlyTheNewestReloadReachesOnDataLoaded() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        fragment.firstLoadGate = gate;

        fragment.reloadData();
        // Waits up to about five seconds for the gated load to start, which is seen when it clears
        // the gate, so the next load begins while the first is still blocked.
        for (int i = 0; i < 5000 && fragment.firstLoadGate != null; i++) {
            Thread.sleep(1);
        }
        // No load has finished yet, so this ungated load gets null as lastData and returns
        // "fresh".
        fragment.loadData();
        for (int i = 0; i < 500 && fragment.loaded.isEmpty(); i++) {
            settle();
        }
        // Releasing the gate lets the older load return "old", which must be dropped because a
        // newer load has already been delivered.
        gate.countDown();
        settle();
        assertEquals(Collections.singletonList("fresh"), fragment.loaded);

        // The next reload gets the delivered "fresh" as lastData, giving "after fresh".
        fragment.reloadData();
        for (int i = 0; i < 500 && fragment.loaded.size() < 2; i++) {
            settle();
        }
        assertEquals(Arrays.asList("fresh", "after fresh"), fragment.loaded);
    }

    @Test
    public void aFragmentWithoutItsViewGetsNoLoadedData() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        fragment.firstLoadGate = gate;

        fragment.reloadData();
        // The fragment loses its view while its load is still held by the gate, so the "old" it
        // returns after release must not reach onDataLoaded.
        removeFragment();
        gate.countDown();
        settle();

        assertEquals(Collections.emptyList(), fragment.loaded);
    }
}
