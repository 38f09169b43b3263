/*
 * Checks that the play queue, current song, position and play mode survive a rebuilt
 * AudioController. Each test plays the third of four stored songs, seeks to POSITION, leaves the
 * app so the state reaches the database, and pauses. It then drops only the controller singleton,
 * so getInstance builds one that loads the saved queue in the background. The tests cover a plain
 * restore, a play asked for before loading ends, and a new queue set before loading ends.
 */
package com.prisario.music.model.player.module;

import static com.prisario.music.model.player.module.PlaybackFixture.await;
import static com.prisario.music.model.player.module.PlaybackFixture.awaitPlaying;
import static com.prisario.music.model.player.module.PlaybackFixture.readyController;
import static com.prisario.music.model.player.module.PlaybackFixture.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.service.MusicPlayService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import app.database2.DatabaseManager;
import app.player.mode.PlayMode;

@RunWith(RobolectricTestRunner.class)
public class QueueRestoreTest {

    /**
     * Sixty seconds into the song, in milliseconds.
     */
    private static final int POSITION = 60_000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private List<Music> songs;
    private ServiceController<MusicPlayService> service;

    @Before
    public void setUp() throws Exception {
        PlaybackFixture.resetSingletons();
        songs = PlaybackFixture.songs(folder.getRoot(), 4);
        assertTrue(DatabaseManager.getInstance().insertMusics(songs));
    }

    @After
    public void tearDown() throws Exception {
        if (service != null && MusicPlayService.isRunning()) {
            service.destroy();
        }
        PlaybackFixture.tearDown();
    }

    /**
     * Plays the third song from POSITION, then leaves the app with the service running, as a
     * user going to the home screen does.
     */
    private void playAndLeaveTheApp() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        AudioController controller = readyController();
        controller.setAudioMode(PlayMode.create(0, 1));
        controller.setMusicQueue(songs, 2);
        awaitPlaying(controller, "Song 3");
        service = Robolectric.buildService(MusicPlayService.class).create();
        controller.seekTo(POSITION, false);
        await(() -> controller.getCurrentPosition() == POSITION);
        // Pausing and stopping the only activity sends the app to the background here; three
        // seconds of looper time follow before polling.
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Waits until the set with id -9 holds all four songs, the sign that the queue reached the
        // database.
        await(() -> DatabaseManager.getInstance().getMusics(new MusicSet(-9)).size() == songs.size());
        // Pausing before the rebuild is why the restored controller is expected not to be playing.
        controller.pause();
        settle();
    }

    /**
     * Only the controller's static instance is cleared, so the database and the other singletons
     * of this test stay and hold the saved state.
     */
    private static AudioController rebuild() throws Exception {
        Field instance = AudioController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return AudioController.getInstance();
    }

    @Test
    public void theQueueAndPositionComeBackAfterTheControllerIsRebuilt() throws Exception {
        playAndLeaveTheApp();

        AudioController restored = rebuild();
        await(() -> restored.queueLoaded);
        settle();
        assertEquals(4, restored.getQueueSize());
        assertEquals("Song 3", restored.getCurrentMusic().getTitle());
        // Index 2 is the third song, as the queue was started with setMusicQueue(songs, 2).
        assertEquals(2, restored.getCurrentIndex());
        assertEquals(POSITION, restored.getCurrentPosition());
        assertFalse(restored.isPlaying());
        assertTrue(restored.getAudioMode().isShuffle());

        restored.play();
        awaitPlaying(restored, "Song 3");
        // A position at or past 60000 ms shows playback resumed from the saved place rather than
        // from the start.
        assertTrue(PlaybackFixture.lastPlayer().getCurrentPosition() >= POSITION);
    }

    @Test
    public void aPlayAskedForWhileTheQueueLoadsIsCarriedOutAfterIt() throws Exception {
        playAndLeaveTheApp();

        AudioController restored = rebuild();
        restored.play();
        // play() is called before loading finishes; the controller must hold on to it and carry it
        // out once the queue is restored.
        assertFalse(restored.queueLoaded);
        awaitPlaying(restored, "Song 3");
        assertTrue(PlaybackFixture.lastPlayer().getCurrentPosition() >= POSITION);
    }

    @Test
    public void aQueueSetWhileTheSavedOneLoadsIsKept() throws Exception {
        playAndLeaveTheApp();

        AudioController restored = rebuild();
        // A two-song queue starting at "Song 2" is set while the saved four-song queue is still
        // loading, and the saved one must not replace it.
        restored.setMusicQueue(songs.subList(0, 2), 1);
        await(() -> restored.queueLoaded);
        awaitPlaying(restored, "Song 2");
        assertEquals(2, restored.getQueueSize());
    }
}
