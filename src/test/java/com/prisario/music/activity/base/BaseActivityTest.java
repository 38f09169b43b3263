/*
 * Tests the base screen's life cycle through `HookScreen`, a subclass whose overrides record each
 * hook call, theme, loaded value and permission list. The base class runs `initData`,
 * `getLayoutId`, `initView` and `applyTheme` in that order, sets window flags, and registers the
 * screen with `AudioController`, `ThemeManager` and the event bus. Tests then check that events
 * reach a live screen and stop once it is destroyed. The async load tests depend on `loadData`
 * blocking on a latch, so two loads overlap and only the newer one's result may be delivered.
 * Singletons are reset before each test so registrations do not leak between tests.
 */
package com.prisario.music.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.fragment.ControlFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.PlaybackFixture;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import androidx.fragment.app.Fragment;

import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;
import app.theme.DarkColorTheme;
import bus.EventBus;

import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class Ping {
    }

    /**
     * Every override appends to `calls`, so tests can assert both which hooks ran and in what
     * order.
     */
    public static class HookScreen extends BaseActivity {
        final List<String> calls = new ArrayList<>();
        final List<Theme> themes = new ArrayList<>();
        final List<Object> loaded = new ArrayList<>();
        View initRoot;
        /**
         * Volatile because it is set on the test thread, and cleared and read on the loader
         * thread; clearing it is the sign that the first load has started.
         */
        volatile CountDownLatch firstLoadGate;
        List<String> granted;
        List<String> denied;

        @Override
        protected boolean initData(Bundle savedInstanceState) {
            calls.add("initData");
            // A true return (the "refuse" extra) is what makes the base class finish the screen
            // before inflating a layout.
            return getIntent().getBooleanExtra("refuse", false);
        }

        @Override
        protected int getLayoutId() {
            calls.add("getLayoutId");
            // Any small inflatable layout serves; tests find `popup_menu_title` inside it to prove
            // this layout was the one inflated.
            return R.layout.popup_menu_item;
        }

        @Override
        protected void initView(View rootView, Bundle savedInstanceState) {
            calls.add("initView");
            initRoot = rootView;
        }

        @Override
        protected boolean keepScreenOn() {
            return getIntent().getBooleanExtra("keepOn", false);
        }

        @Override
        public void applyTheme(Theme theme) {
            calls.add("applyTheme");
            themes.add(theme);
            super.applyTheme(theme);
        }

        @Override
        public void onMusicChanged(Music music) {
            calls.add("music " + music.getTitle());
        }

        @Override
        public void onMusicListChanged() {
            calls.add("list");
        }

        @Override
        public void onPlayStateChanged(boolean playing) {
            calls.add("playing " + playing);
        }

        @Override
        public void onProgressChanged(int progress) {
            calls.add("progress " + progress);
        }

        @Override
        public void onEffectChanged(Object event) {
            calls.add("event " + event);
        }

        @Subscribe
        public void onPing(Ping ping) {
            calls.add("bus");
        }

        @Override
        protected Object loadData(Object lastData) {
            // Only the first load after a gate is set blocks: it clears the field, waits up to 5
            // seconds, then returns "old". Later loads return "fresh", or "after X" when given the
            // previous result X (for example "after fresh").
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
            return lastData == null ? "fresh" : "after " + lastData;
        }

        @Override
        protected void onDataLoaded(Object lastData, Object data) {
            loaded.add(data);
        }

        @Override
        public void handlePermissionResult(int requestCode, List<String> granted) {
            this.granted = granted;
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> denied) {
            this.denied = denied;
        }
    }

    @Before
    public void freshSingletons() throws Exception {
        PlaybackFixture.resetSingletons();
        // Clears `ThemeManager`'s static `instance` field by reflection, so each test gets a new
        // manager whose current theme and listener list start empty of earlier screens.
        Field field = ThemeManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    private static DarkColorTheme dark(int accent) {
        DarkColorTheme theme = new DarkColorTheme();
        // Only `themeColor` varies between calls; each call returns a new object, so `assertSame`
        // can tell themes apart.
        theme.setId(17);
        theme.setPicturePath("skin/res/bg_018.webp");
        theme.setThemeColor(accent);
        return theme;
    }

    private static Music song(String title, long duration) {
        Music music = new Music(7);
        music.setTitle(title);
        music.setDuration(duration);
        return music;
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms sleep plus a main-looper idle, about five seconds. It returns
        // quietly on timeout, so the assertion after it reports the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void settle() throws InterruptedException {
        // A fixed 200 ms or so of idling, for checking that something did not arrive, where there
        // is no condition to wait for.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void creatingAScreenRunsItsHooksInOrderOnItsLayout() {
        HookScreen screen = Robolectric.buildActivity(HookScreen.class).setup().get();

        // Only the first four calls are checked, since later hooks may add entries after creation.
        assertEquals(Arrays.asList("initData", "getLayoutId", "initView", "applyTheme"), screen.calls.subList(0, 4));
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The view handed to `initView` is the inflated layout placed as the first child of the
        // content frame.
        assertSame(content.getChildAt(0), screen.initRoot);
        assertNotNull(screen.initRoot.findViewById(R.id.popup_menu_title));
        assertSame(ThemeManager.getInstance().getCurrentTheme(), screen.themes.get(0));
        assertTrue(AudioController.getInstance().getListeners().contains(screen));
    }

    @Test
    public void initDataReturningTrueFinishesBeforeTheLayout() {
        Intent intent = new Intent().putExtra("refuse", true);
        HookScreen screen = Robolectric.buildActivity(HookScreen.class, intent).setup().get();

        assertTrue(screen.isFinishing());
        // Nothing after `initData` ran: no layout, no theme, and no listener registration, as the
        // next lines confirm.
        assertEquals(Collections.singletonList("initData"), screen.calls);
        assertEquals(0, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount());
        assertFalse(AudioController.getInstance().getListeners().contains(screen));
    }

    @Test
    public void windowFlagsFollowTheScreenHooks() {
        HookScreen plain = Robolectric.buildActivity(HookScreen.class).setup().get();
        HookScreen kept = Robolectric.buildActivity(HookScreen.class,
                new Intent().putExtra("keepOn", true)).setup().get();

        // Keep-screen-on is set only when `keepScreenOn()` returns true. Both screens get a
        // transparent status bar and a layout that extends under it.
        assertEquals(0, plain.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertTrue((kept.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(Color.TRANSPARENT, plain.getWindow().getStatusBarColor());
        assertTrue((plain.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0);
    }

    @Test
    public void aThemeChangeStylesTheLiveScreenAgainAndNotADestroyedOne() {
        ActivityController<HookScreen> controller = Robolectric.buildActivity(HookScreen.class).setup();
        HookScreen screen = controller.get();
        DarkColorTheme dark = dark(0xFF6F8CFF);

        ThemeManager.getInstance().setCurrentTheme(dark);

        // One theme came from creation, the second from this change, and the same object is handed
        // through.
        assertEquals(2, screen.themes.size());
        assertSame(dark, screen.themes.get(1));

        controller.destroy();
        ThemeManager.getInstance().setCurrentTheme(dark(0xFF81DD90));
        // After destroy, a further theme change is not delivered, so the count stays at 2.
        assertEquals(2, screen.themes.size());
    }

    @Test
    public void musicAndBusEventsReachTheLiveScreenAndStopAfterOnDestroy() {
        ActivityController<HookScreen> controller = Robolectric.buildActivity(HookScreen.class).setup();
        HookScreen screen = controller.get();
        // Clears the entries recorded during creation so only event-driven calls remain.
        screen.calls.clear();
        AudioController audio = AudioController.getInstance();

        audio.notifyMusicChanged(song("Song A", 5000));
        audio.notifyPlaylistChanged();
        audio.setPlaybackEnabled(true);
        audio.onStateChanged(1200, 5000);
        audio.notifyEffectChanged("volume");
        EventBus.getDefault().post(new Ping());

        // Each `AudioController` notification maps to one hook, in the order sent, and the bus
        // post reaches the `@Subscribe` method.
        assertEquals(Arrays.asList("music Song A", "list", "playing true", "progress 1200", "event volume", "bus"),
                screen.calls);

        controller.destroy();
        screen.calls.clear();
        audio.notifyMusicChanged(song("Song B", 5000));
        audio.notifyEffectChanged("volume");
        EventBus.getDefault().post(new Ping());
        assertEquals(Collections.emptyList(), screen.calls);
    }

    @Test
    public void theMainScreenAndItsMiniPlayerFollowThePlayerUntilDestroyed() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Idles so the posted fragment transaction attaches `ControlFragment` before its
        // registration is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment control = main.getSupportFragmentManager().findFragmentByTag(ControlFragment.class.getSimpleName());
        ProgressBar progress = main.findViewById(R.id.main_music_progress);
        ImageView playPause = main.findViewById(R.id.main_play_pause);
        AudioController audio = AudioController.getInstance();
        assertTrue(audio.getListeners().contains(main));
        assertTrue(audio.getListeners().contains(control));

        audio.notifyMusicChanged(song("Song A", 5000));
        audio.setPlaybackEnabled(true);
        audio.onStateChanged(1200, 5000);

        assertEquals(5000, progress.getMax());
        assertEquals(1200, progress.getProgress());
        // The play/pause button shows the playing state through its selected flag.
        assertTrue(playPause.isSelected());

        controller.destroy();
        // Destroying the main screen must unregister both the activity and its base fragments from
        // the audio controller.
        for (MusicEventListener listener : audio.getListeners()) {
            assertFalse(listener instanceof BaseActivity);
            assertFalse(listener instanceof BaseFragment2);
        }
        audio.notifyMusicChanged(song("Song B", 9000));
        // The destroyed screen's progress bar keeps its old maximum of 5000, not the 9000 of the
        // new song.
        assertEquals(5000, progress.getMax());
    }

    @Test
    public void onlyTheNewestAsyncLoadReachesOnDataLoaded() throws Exception {
        HookScreen screen = Robolectric.buildActivity(HookScreen.class).setup().get();
        CountDownLatch gate = new CountDownLatch(1);
        screen.firstLoadGate = gate;

        screen.loadDataAsync();
        // Waits until the loader thread has cleared `firstLoadGate`, which proves the first load
        // is blocked in `loadData`, before starting the second.
        for (int i = 0; i < 5000 && screen.firstLoadGate != null; i++) {
            Thread.sleep(1);
        }
        screen.loadDataAsync();
        // The second load returns "fresh" at once and is delivered while the first is still
        // blocked.
        idleUntil(() -> !screen.loaded.isEmpty());
        gate.countDown();
        settle();

        // Releasing the gate lets the first load return "old", but it is older than the delivered
        // load, so it is dropped and only "fresh" was recorded.
        assertEquals(Collections.singletonList("fresh"), screen.loaded);

        screen.loadDataAsync();
        idleUntil(() -> screen.loaded.size() > 1);
        // The next load is handed the last delivered value, "fresh", so it produces "after fresh".
        assertEquals(Arrays.asList("fresh", "after fresh"), screen.loaded);
    }

    @Test
    public void aDestroyedScreenGetsNoLoadedData() throws Exception {
        ActivityController<HookScreen> controller = Robolectric.buildActivity(HookScreen.class).setup();
        HookScreen screen = controller.get();
        CountDownLatch gate = new CountDownLatch(1);
        screen.firstLoadGate = gate;

        screen.loadDataAsync();
        // Destroyed while its load is still blocked; once released, that load's result must not be
        // delivered.
        controller.destroy();
        gate.countDown();
        settle();

        assertEquals(Collections.emptyList(), screen.loaded);
    }

    @Test
    public void permissionResultsGoToTheGrantedOrTheDeniedHook() {
        HookScreen screen = Robolectric.buildActivity(HookScreen.class).setup().get();
        String[] both = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"};

        // A result of 0 means granted and -1 means denied. When every entry is granted, the
        // granted hook receives all requested permissions.
        screen.onRequestPermissionsResult(3, both, new int[]{0, 0});
        assertEquals(Arrays.asList(both), screen.granted);

        screen.onRequestPermissionsResult(3, both, new int[]{0, -1});
        // With a mixed result, the denied hook receives only the permission whose entry was -1.
        assertEquals(Collections.singletonList("android.permission.RECORD_AUDIO"), screen.denied);
    }
}
