/*
 * Drives SleepTimer through main-looper time while a three-song queue plays, checking the player's
 * shadow state, the timer's state and the service starts the application asks for. A timer started
 * with 1 is expected to fire by 61 seconds and not by 30. When it fires, playback pauses, the
 * timer returns to STATE_OFF and MusicPlayService is started with ACTION_EXIT. With
 * finish-the-song on, the end waits for the current song instead, and restarting or turning off
 * the timer changes what happens.
 */
package com.prisario.music.model.player.module;

import static com.prisario.music.model.player.module.PlaybackFixture.await;
import static com.prisario.music.model.player.module.PlaybackFixture.awaitPlaying;
import static com.prisario.music.model.player.module.PlaybackFixture.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prisario.music.entity.Music;
import com.prisario.music.service.MusicPlayService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import app.music.util.MusicPreferences;
import app.player.mode.PlayMode;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AudioController controller;
    private ServiceController<MusicPlayService> service;

    @Before
    public void setUp() throws Exception {
        PlaybackFixture.resetSingletons();
        List<Music> songs = PlaybackFixture.songs(folder.getRoot(), 3);
        controller = PlaybackFixture.readyController();
        controller.setAudioMode(PlayMode.create(1, 2));
        controller.setMusicQueue(songs, 0);
        awaitPlaying(controller, "Song 1");
        service = Robolectric.buildService(MusicPlayService.class).create();
        // Drains the service starts made during setup, so later checks see only those the timer
        // causes.
        PlaybackFixture.startedActions();
    }

    @After
    public void tearDown() throws Exception {
        if (MusicPlayService.isRunning()) {
            service.destroy();
        }
        PlaybackFixture.tearDown();
    }

    private static void advance(int seconds) {
        // idleFor moves the looper's clock and runs posted timer work; settle then lets the
        // player's threads catch up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle();
    }

    private static ShadowMediaPlayer.State playerState() {
        return shadowOf(PlaybackFixture.lastPlayer()).getState();
    }

    @Test
    public void whenTheTimerRunsOutTheMusicStopsAndTheServiceIsToldToLeave() {
        MusicPreferences.getInstance().setAfterTimerOperation(0);
        SleepTimer.getInstance().startTimer(RuntimeEnvironment.getApplication(), 1);

        // Thirty seconds into a timer started with 1, the player must still be STARTED.
        advance(30);
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState());
        // Another 31 seconds makes 61 in all, past the timer's end.
        advance(31);
        await(() -> playerState() == ShadowMediaPlayer.State.PAUSED);
        assertFalse(controller.isPlaying());
        assertEquals(SleepTimer.STATE_OFF, SleepTimer.getInstance().getState());
        assertTrue(PlaybackFixture.startedActions().contains(MusicPlayService.ACTION_EXIT));
    }

    @Test
    public void finishingTheSongFirstStopsAtItsEndInsteadOfPlayingTheNext() {
        MusicPreferences.getInstance().setTimerAfterPlay(true);
        SleepTimer.getInstance().startTimer(RuntimeEnvironment.getApplication(), 1);

        // At 61 seconds the timer has run out but, with finish-the-song set, only moves to
        // STATE_EXECUTE while the song keeps going.
        advance(61);
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState());
        assertEquals(SleepTimer.STATE_EXECUTE, SleepTimer.getInstance().getState());
        // Another 180 - 60 = 120 seconds brings the total to 181, one past the 180-second end of
        // "Song 1", which must stop there instead of moving on to "Song 2".
        advance(PlaybackFixture.DURATION / 1000 - 60);
        await(() -> PlaybackFixture.startedActions().contains(MusicPlayService.ACTION_EXIT));
        assertEquals("Song 1", controller.getCurrentMusic().getTitle());
        assertFalse(controller.isPlaying());
        assertEquals(SleepTimer.STATE_OFF, SleepTimer.getInstance().getState());
    }

    @Test
    public void turningTheTimerOffLetsTheNextSongFollow() {
        MusicPreferences.getInstance().setTimerAfterPlay(true);
        SleepTimer.getInstance().startTimer(RuntimeEnvironment.getApplication(), 1);
        advance(61);

        // Starting the timer with 0 turns it off while it waits for the song to end, so the queue
        // goes on.
        SleepTimer.getInstance().startTimer(RuntimeEnvironment.getApplication(), 0);
        advance(PlaybackFixture.DURATION / 1000 - 60);
        awaitPlaying(controller, "Song 2");
        assertFalse(PlaybackFixture.startedActions().contains(MusicPlayService.ACTION_EXIT));
    }

    @Test
    public void startingTheTimerAgainWhileItCountsDownStopsTheMusicOnlyOnce() {
        MusicPreferences.getInstance().setAfterTimerOperation(0);
        SleepTimer.getInstance().startTimer(RuntimeEnvironment.getApplication(), 1);
        advance(10);
        // Restarts the timer at 10 seconds; the following 61 seconds reach past the new end.
        SleepTimer.getInstance().startTimer(RuntimeEnvironment.getApplication(), 1);

        advance(61);
        await(() -> playerState() == ShadowMediaPlayer.State.PAUSED);
        settle();
        List<String> actions = PlaybackFixture.startedActions();
        // The first timer must not also fire on its own, so exactly one ACTION_EXIT start may be
        // found; the message shows the whole list.
        assertEquals(actions.toString(), 1, Collections.frequency(actions, MusicPlayService.ACTION_EXIT));
        assertEquals(SleepTimer.STATE_OFF, SleepTimer.getInstance().getState());
    }
}
