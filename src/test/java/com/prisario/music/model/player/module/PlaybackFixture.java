package com.prisario.music.model.player.module;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.lb.library.AppHolder;
import com.lb.library.storage.StorageHelper;
import com.prisario.music.model.lrc.desk.DeskLrcManager;
import com.prisario.music.entity.Music;
import com.prisario.music.service.MusicPlayService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.database2.DatabaseManager;
import app.music.sync.MusicScanManager;
import app.player.widget.MediaSessionManager;
import app.music.util.MusicPreferences;
import bus.EventBus;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Set-up shared by the playback tests: songs on disk that Robolectric's MediaPlayer knows, fresh
 * singletons for each test, and waits for the player's worker threads.
 */
public final class PlaybackFixture {

    public static final int DURATION = 180_000;

    private static volatile MediaPlayer lastPlayer;

    private PlaybackFixture() {
    }

    /**
     * Drops the singletons that hold an earlier test's application (they and the receivers they
     * registered live as long as the JVM), so each test builds them on its own. Called before and
     * after each playback test.
     */
    public static void resetSingletons() throws Exception {
        resetAppHolder();
        clear(AudioController.class, "instance");
        clear(DatabaseManager.class, "instance");
        clear(MusicPreferences.class, "instance");
        clear(AudioFocusHelper.class, "instance");
        clear(HeadsetPlugController.class, "instance");
        clear(ShakeDetector.class, "instance");
        clear(ScreenStateManager.class, "instance");
        clear(SleepTimer.class, "instance");
        clear(MusicScanManager.class, "instance");
        clear(DeskLrcManager.class, "instance");
        clear(MediaSessionManager.class, "instance");
        clear(StorageHelper.class, "receiver");
        // The bus outlives the test's screens: it forgets their subscribers.
        Field bus = EventBus.class.getDeclaredField("bus");
        bus.setAccessible(true);
        bus.set(EventBus.getDefault(), new Bus(ThreadEnforcer.ANY));
        Field listeners = StorageHelper.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
        Field volumes = StorageHelper.class.getDeclaredField("mountedVolumes");
        volumes.setAccessible(true);
        ((List<?>) volumes.get(null)).clear();
        lastPlayer = null;
        ShadowMediaPlayer.setCreateListener((player, shadow) -> lastPlayer = player);
        Field running = MusicPlayService.class.getDeclaredField("running");
        running.setAccessible(true);
        running.setBoolean(null, false);
    }

    /**
     * Pauses the controller of the test that ends, so its progress timer stops, and drops the
     * singletons again for the tests that follow.
     */
    public static void tearDown() throws Exception {
        Field field = AudioController.class.getDeclaredField("instance");
        field.setAccessible(true);
        AudioController controller = (AudioController) field.get(null);
        if (controller != null) {
            // The saved queue's restore is posted from a background thread: let it land in this
            // test, not in the next one's set-up.
            await(() -> controller.queueLoaded);
            controller.pauseWithoutFade();
            settle();
        }
        resetSingletons();
    }

    /**
     * AppHolder lives as long as the JVM: keeps only the listeners of this test's application (the
     * last one of each kind, as the application registers one of each) and forgets the activities
     * and services of earlier tests.
     */
    private static void resetAppHolder() throws Exception {
        AppHolder holder = AppHolder.getInstance();
        for (String name : new String[]{"createdCount", "foregroundCount"}) {
            Field field = AppHolder.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setInt(holder, 0);
        }
        for (String name : new String[]{"lifecycleListeners", "eventListeners"}) {
            Field field = AppHolder.class.getDeclaredField(name);
            field.setAccessible(true);
            List<?> list = (List<?>) field.get(holder);
            Set<Class<?>> kinds = new HashSet<>();
            for (int i = list.size() - 1; i >= 0; i--) {
                if (!kinds.add(list.get(i).getClass())) {
                    list.remove(i);
                }
            }
        }
        Field callbacks = AppHolder.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        ((List<?>) callbacks.get(holder)).clear();
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Songs "Song 1".."Song n" with ids 1..n, each an existing file of DURATION ms.
     */
    public static List<Music> songs(File dir, int count) throws IOException {
        List<Music> list = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            list.add(song(dir, i, true));
        }
        return list;
    }

    public static Music song(File dir, int id, boolean onDisk) throws IOException {
        File file = new File(dir, "song" + id + ".mp3");
        if (onDisk) {
            file.createNewFile();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        }
        Music music = new Music(id);
        music.setPath(file.getAbsolutePath());
        music.setTitle("Song " + id);
        music.setArtist("Artist " + id);
        music.setAlbum("Album");
        music.setDuration(DURATION);
        return music;
    }

    /**
     * A controller whose saved queue has finished loading.
     */
    public static AudioController readyController() {
        AudioController controller = AudioController.getInstance();
        await(() -> controller.queueLoaded);
        return controller;
    }

    /**
     * Waits until the controller's current song is the one titled so and its MediaPlayer plays.
     */
    public static void awaitPlaying(AudioController controller, String title) {
        await(() -> {
            Music music = controller.getCurrentMusic();
            MediaPlayer player = lastPlayer;
            return title.equals(music.getTitle()) && player != null
                    && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED
                    && DataSource.toDataSource(music.getPath()).equals(shadowOf(player).getDataSource());
        });
        settle();
    }

    /**
     * Waits until the player has opened another MediaPlayer than before and plays it.
     */
    public static void awaitNewPlayer(MediaPlayer before) {
        await(() -> lastPlayer != null && lastPlayer != before
                && shadowOf(lastPlayer).getState() == ShadowMediaPlayer.State.STARTED);
        settle();
    }

    /**
     * The MediaPlayer the player created last.
     */
    public static MediaPlayer lastPlayer() {
        return lastPlayer;
    }

    /**
     * Runs the main looper until the condition holds, giving the player's threads time.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets pending work on the player's threads and the main looper finish.
     */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The actions of the service starts the application asked for since the previous call.
     */
    public static List<String> startedActions() {
        List<String> actions = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            actions.add(next.getAction());
        }
        return actions;
    }

    /**
     * The last service start the application asked for since the previous call, or null.
     */
    public static Intent lastStartedService() {
        Intent last = null;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            last = next;
        }
        return last;
    }
}
