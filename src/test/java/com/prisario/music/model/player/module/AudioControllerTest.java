/*
 * Robolectric tests for AudioController's queue and playback across play modes. Before each test
 * the singletons are reset, four playable songs titled "Song 1" to "Song 4" are written to a
 * temporary folder, and PlaybackFixture gives a ready controller; after each test the fixture
 * tears playback down. A song is ended by moving the main looper clock on by
 * PlaybackFixture.DURATION. When the expected title is known the tests wait with awaitPlaying;
 * when it is not, or stays the same, they wait for a new MediaPlayer with awaitNewPlayer. Besides
 * the mode tests, they cover queue edits, notices shown as toasts, filling an empty queue from the
 * library, and skipping unplayable songs.
 */
package com.prisario.music.model.player.module;

import static com.prisario.music.model.player.module.PlaybackFixture.readyController;
import static com.prisario.music.model.player.module.PlaybackFixture.settle;
import static com.prisario.music.model.player.module.PlaybackFixture.songs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.database2.DatabaseManager;
import app.player.mode.PlayMode;

@RunWith(RobolectricTestRunner.class)
public class AudioControllerTest {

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
        // Clearing the singletons first keeps a queue or mode from an earlier test out of this
        // one.
        PlaybackFixture.resetSingletons();
        songs = songs(folder.getRoot(), 4);
        controller = readyController();
    }

    /**
     * Titles count from 1, so playAt(1) plays and waits for "Song 2".
     */
    private void playAt(int position) {
        controller.setMusicQueue(songs, position);
        awaitSong(songs.get(position).getTitle());
    }

    private void awaitSong(String title) {
        PlaybackFixture.awaitPlaying(controller, title);
    }

    private static void finishSong() {
        // Advancing the clock by one song's length lets the player reach its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PlaybackFixture.DURATION));
    }

    @Test
    public void playingAListStartsTheServiceAndPlaysTheChosenSong() {
        playAt(1);

        assertTrue(controller.isPlaying());
        assertEquals("Song 2", controller.player.getCurrentMusic().getTitle());
        // The latest started service intent must name MusicPlayService.
        Intent started = PlaybackFixture.lastStartedService();
        assertNotNull(started);
        assertEquals(MusicPlayService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void nextAndPreviousStepThroughTheQueueInOrder() {
        controller.setAudioMode(PlayMode.create(1, 2));
        playAt(0);

        controller.next();
        awaitSong("Song 2");
        controller.previous();
        awaitSong("Song 1");
        // Going back from the first song wraps round to the last, "Song 4".
        controller.previous();
        awaitSong("Song 4");
    }

    @Test
    public void aFinishedSongIsFollowedByTheNextOneInOrderMode() {
        controller.setAudioMode(PlayMode.create(1, 2));
        playAt(0);

        finishSong();
        awaitSong("Song 2");
    }

    @Test
    public void theLastSongInOrderModeEndsWithTheFirstSongReadyButPaused() {
        controller.setAudioMode(PlayMode.create(1, 2));
        playAt(3);

        finishSong();
        // After the last song ends, the index returns to 0 but playback stops.
        PlaybackFixture.await(() -> controller.getCurrentIndex() == 0);
        settle();
        assertEquals("Song 1", controller.getCurrentMusic().getTitle());
        assertFalse(controller.isPlaying());
    }

    @Test
    public void repeatOnePlaysTheFinishedSongAgain() {
        controller.setAudioMode(PlayMode.create(1, 0));
        playAt(2);
        // The title stays the same when a song repeats, so the test waits for a new MediaPlayer to
        // replace the first one instead of for a title.
        MediaPlayer first = PlaybackFixture.lastPlayer();

        finishSong();
        PlaybackFixture.awaitNewPlayer(first);
        assertEquals("Song 3", controller.getCurrentMusic().getTitle());
        assertTrue(controller.isPlaying());
    }

    @Test
    public void shufflePlaysEverySongOnceInTheOrderItReports() {
        controller.setAudioMode(PlayMode.create(0, 1));
        playAt(1);
        List<Integer> played = new ArrayList<>();
        played.add(controller.getCurrentIndex());
        for (int i = 0; i < 3; i++) {
            // The now-playing pager lays its pages out in this order after every change.
            int[] order = controller.getAudioMode().getOrder();
            int[] sorted = order.clone();
            Arrays.sort(sorted);
            assertArrayEquals(new int[]{0, 1, 2, 3}, sorted);
            // The next song in shuffle is not known in advance, so a new player, not a title,
            // shows that the step has happened.
            MediaPlayer before = PlaybackFixture.lastPlayer();
            controller.next();
            PlaybackFixture.awaitNewPlayer(before);
            played.add(controller.getCurrentIndex());
        }
        // Four distinct indices after three steps mean every song played once; the list is printed
        // if the check fails.
        assertEquals(played.toString(), 4, new HashSet<>(played).size());
    }

    @Test
    public void previousInShuffleGoesBackToTheSongPlayedBefore() {
        controller.setAudioMode(PlayMode.create(0, 1));
        playAt(0);
        MediaPlayer before = PlaybackFixture.lastPlayer();
        controller.next();
        PlaybackFixture.awaitNewPlayer(before);
        String second = controller.getCurrentMusic().getTitle();
        before = PlaybackFixture.lastPlayer();
        controller.next();
        PlaybackFixture.awaitNewPlayer(before);

        // Going back in shuffle follows what was played: first the second song, then "Song 1".
        controller.previous();
        awaitSong(second);
        controller.previous();
        awaitSong("Song 1");
    }

    @Test
    public void addingSongsToTheQueueKeepsTheSongPlayingAndSaysHowMany() throws Exception {
        playAt(0);

        controller.appendMusics(Arrays.asList(PlaybackFixture.song(folder.getRoot(), 5, true),
                PlaybackFixture.song(folder.getRoot(), 6, true)));
        // The toast gives the number added and uses "song" for one and "songs" for more.
        assertEquals("2 songs added to the queue", ShadowToast.getTextOfLatestToast());
        controller.appendMusic(PlaybackFixture.song(folder.getRoot(), 7, true));
        assertEquals("1 song added to the queue", ShadowToast.getTextOfLatestToast());
        settle();
        // Appended songs go at the end: 4 + 2 + 1 gives 7, with "Song 7" last at index 6.
        assertEquals(7, controller.getQueueSize());
        assertEquals("Song 7", controller.getMusicList(false).get(6).getTitle());
        assertEquals("Song 1", controller.getCurrentMusic().getTitle());
        assertTrue(controller.isPlaying());
    }

    @Test
    public void shuffleAllTurnsShuffleOnAndPlaysFromTheGivenList() {
        controller.setAudioMode(PlayMode.create(1, 2));

        controller.shufflePlay(null, songs);
        PlaybackFixture.await(() -> controller.isPlaying());
        // The starting song is random, so the test waits on whatever title is current.
        awaitSong(controller.getCurrentMusic().getTitle());
        assertTrue(controller.getAudioMode().isShuffle());
        // Shuffling must not reorder the queue list itself.
        assertEquals(songs, controller.getMusicList(false));
    }

    @Test
    public void aSongChosenToPlayNextFollowsTheCurrentOneEvenInShuffle() throws Exception {
        controller.setAudioMode(PlayMode.create(0, 1));
        playAt(0);

        // The queue grows from four to five, and next plays the added song even in shuffle.
        controller.appendMusicToNext(PlaybackFixture.song(folder.getRoot(), 5, true));
        assertEquals(5, controller.getQueueSize());
        controller.next();
        awaitSong("Song 5");
    }

    @Test
    public void playWithAnEmptyQueueFillsItFromTheLibrary() {
        // The queue is empty, so play must take the four songs stored in the database.
        DatabaseManager.getInstance().insertMusics(songs);

        controller.play();
        awaitSong("Song 1");
        assertEquals(4, controller.getQueueSize());
    }

    @Test
    public void removingThePlayingSongPlaysTheOneAfterIt() {
        playAt(0);

        Robolectric.buildService(MusicPlayService.class).create();
        PlaybackFixture.lastStartedService();

        controller.removeMusic(songs.get(0));
        awaitSong("Song 2");
        assertTrue(controller.isPlaying());
        assertEquals(3, controller.getQueueSize());
        // Removing the playing song must not ask the service to exit.
        assertFalse(PlaybackFixture.startedActions().contains(MusicPlayService.ACTION_EXIT));
    }

    @Test
    public void removingASongAboveThePlayingOneKeepsItPlayingUnderTheService() {
        playAt(1);
        Robolectric.buildService(MusicPlayService.class).create();
        PlaybackFixture.lastStartedService();

        // Removing the song above the playing one moves the current index from 1 to 0 while the
        // same player stays in STARTED, so playback is not restarted.
        controller.removeMusicAt(0);
        settle();
        assertEquals("Song 2", controller.getCurrentMusic().getTitle());
        assertEquals(0, controller.getCurrentIndex());
        assertTrue(controller.isPlaying());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(PlaybackFixture.lastPlayer()).getState());
        assertFalse(PlaybackFixture.startedActions().contains(MusicPlayService.ACTION_EXIT));
    }

    @Test
    public void removingTwoSongsAboveThePlayingOneKeepsItPlaying() {
        playAt(2);

        // Both removed songs come before index 2, so "Song 3" moves to index 0 and keeps playing.
        controller.removeMusics(Arrays.asList(songs.get(0), songs.get(1)));
        settle();
        assertEquals("Song 3", controller.getCurrentMusic().getTitle());
        assertEquals(0, controller.getCurrentIndex());
        awaitSong("Song 3");
        assertTrue(controller.isPlaying());
    }

    @Test
    public void anUnplayableSongIsReportedAndSkipped() throws Exception {
        // "Song 2" is replaced by a copy built in a new empty folder with false as its last
        // argument, which these tests use for an unplayable song.
        songs.set(1, PlaybackFixture.song(folder.newFolder(), 2, false));
        controller.setMusicQueue(songs, 1);
        settle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Song 2"));

        // Moving the main looper clock two seconds on lets any delayed skip run before the test
        // waits for "Song 3".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        awaitSong("Song 3");
    }

    @Test
    public void goingBackOntoAnUnplayableSongKeepsGoingBack() throws Exception {
        songs.set(1, PlaybackFixture.song(folder.newFolder(), 2, false));
        playAt(2);

        // Going back from "Song 3" lands on the unplayable "Song 2", and the skip must keep going
        // backwards to "Song 1" instead of forward.
        controller.previous();
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        awaitSong("Song 1");
    }
}
