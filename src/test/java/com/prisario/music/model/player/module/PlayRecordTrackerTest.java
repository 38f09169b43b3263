/*
 * Checks when a playing song gets recorded in the database set with id -11, driving time forward
 * on the main looper. Each test stores two songs, plays the first and polls the database. A song
 * only qualifies once three quarters of its length has played. A song stored with no length first
 * has its length taken from the MediaPlayer.
 */
package com.prisario.music.model.player.module;

import static com.prisario.music.model.player.module.PlaybackFixture.await;
import static com.prisario.music.model.player.module.PlaybackFixture.awaitPlaying;
import static com.prisario.music.model.player.module.PlaybackFixture.settle;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import app.database2.DatabaseManager;
import app.player.mode.PlayMode;

@RunWith(RobolectricTestRunner.class)
public class PlayRecordTrackerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private List<Music> songs;
    private AudioController controller;

    @After
    public void tearDown() throws Exception {
        PlaybackFixture.tearDown();
    }

    @Before
    public void setUp() throws Exception {
        PlaybackFixture.resetSingletons();
        songs = PlaybackFixture.songs(folder.getRoot(), 2);
    }

    private void play() {
        // The insert must succeed, as the later check reads the set back from the same database.
        assertTrue(DatabaseManager.getInstance().insertMusics(songs));
        controller = PlaybackFixture.readyController();
        controller.setAudioMode(PlayMode.create(1, 2));
        controller.setMusicQueue(songs, 0);
        awaitPlaying(controller, "Song 1");
    }

    private static boolean mostPlayedHasFirstSong() {
        return DatabaseManager.getInstance().getMusics(new MusicSet(-11)).contains(new Music(1));
    }

    /**
     * Moves playback on, then lets the player's once-a-second progress report go out.
     */
    private static void playFor(int seconds) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // Twelve rounds of a 100 ms sleep plus settle give the player's threads real wall-clock
        // time, not just looper time.
        for (int i = 0; i < 12; i++) {
            Thread.sleep(100);
            settle();
        }
    }

    @Test
    public void aSongCountsAsPlayedOnceThreeQuartersOfItHavePlayed() throws Exception {
        play();

        // With DURATION 180000 ms this is 180 * 3 / 4 - 10 = 125 seconds, ten short of the
        // 135-second mark, so nothing may be recorded yet.
        playFor(PlaybackFixture.DURATION / 1000 * 3 / 4 - 10);
        assertFalse(mostPlayedHasFirstSong());
        // Another 15 seconds brings playback to 140 seconds, past 135, so the record must appear.
        playFor(15);
        await(PlayRecordTrackerTest::mostPlayedHasFirstSong);
    }

    @Test
    public void aSongWithoutAStoredLengthIsMeasuredByThePlayerBeforeCounting() throws Exception {
        songs.get(0).setDuration(0);
        play();

        playFor(5);
        assertFalse(mostPlayedHasFirstSong());
        // The controller's song must take the 180000 ms length the shadow MediaPlayer reports
        // before the count can be judged.
        await(() -> controller.getCurrentMusic().getDuration() == PlaybackFixture.DURATION);
        playFor(PlaybackFixture.DURATION / 1000 * 3 / 4);
        await(PlayRecordTrackerTest::mostPlayedHasFirstSong);
    }
}
