/*
 * Tests DatabaseManager's song and set queries on a library that is built by scanning a fake media
 * store. The store holds three songs. Alpha and Beta are on First Album in the Music folder, while
 * Gamma is on Second Album in the Download folder. Ann is the artist of Alpha and Gamma. The
 * integer set types used here are told apart only by what the assertions expect. In these
 * assertions -1 returns every song, -5 albums, -4 artists, -6 folders and 1 favourites.
 */
package app.database2;

import static com.prisario.music.activity.LibraryScreens.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.PlayRecordTracker;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.music.sync.FakeMediaStore;
import app.music.sync.MusicLibraryFixture;
import app.music.sync.MusicScanManager;
import app.music.util.MusicPreferences;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    /**
     * One day in seconds, because the media store dates below are built from seconds, not
     * milliseconds.
     */
    private static final long DAY = 24 * 60 * 60;

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private DatabaseManager db;
    private File musicFolder;
    private File downloadFolder;

    @Before
    public void setUp() throws IOException {
        MusicLibraryFixture.reset();
        FakeMediaStore mediaStore = FakeMediaStore.register();
        musicFolder = storage.newFolder("Music");
        downloadFolder = storage.newFolder("Download");
        long now = System.currentTimeMillis() / 1000;
        // Durations are 200, 180 and 240 seconds in milliseconds. Gamma was modified 400 days ago,
        // which places it outside the recently added set, while Alpha and Beta fall inside it.
        mediaStore.addSong(11, song(musicFolder, "alpha.mp3"), "Alpha", "First Album", "Ann", 200_000, now - DAY);
        mediaStore.addSong(12, song(musicFolder, "beta.mp3"), "Beta", "First Album", "Bob", 180_000, now - 2 * DAY);
        mediaStore.addSong(13, song(downloadFolder, "gamma.mp3"), "Gamma", "Second Album", "Ann", 240_000, now - 400 * DAY);
        // The scan finishes in background work, so the test waits for it before querying;
        // otherwise the library could still be empty.
        MusicScanManager.getInstance().scanLibrary(false, true);
        MusicLibraryFixture.awaitBackgroundWork();
        db = DatabaseManager.getInstance();
    }

    private static File song(File folder, String name) throws IOException {
        File file = new File(folder, name);
        // Three bytes of content give the scan a real file at the path the store reports.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    /**
     * Turns each set into a "name=count" string, such as "First Album=2", so the whole list can be
     * compared in one assertion.
     */
    private static List<String> counts(List<MusicSet> sets) {
        List<String> counts = new ArrayList<>();
        for (MusicSet set : sets) {
            counts.add(set.getName() + "=" + set.getMusicCount());
        }
        return counts;
    }

    /**
     * Throws with the title when the song is missing, so a failed lookup names the song it could
     * not find.
     */
    private Music song(String title) {
        for (Music music : db.getMusicsInSet(-1)) {
            if (music.getTitle().equals(title)) {
                return music;
            }
        }
        throw new AssertionError(title);
    }

    private MusicSet set(int type, String name) {
        for (MusicSet set : db.getMusicSets(type)) {
            if (set.getName().equals(name)) {
                return set;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void theScannedSongsAnswerTheSongAlbumArtistAndFolderSets() {
        assertEquals(List.of("Alpha", "Beta", "Gamma"), titles(db.getMusicsInSet(-1)));
        assertEquals(List.of("First Album=2", "Second Album=1"), counts(db.getMusicSets(-5)));
        assertEquals(List.of("Ann=2", "Bob=1"), counts(db.getMusicSets(-4)));
        assertEquals(2, set(-4, "Ann").getAlbumCount());
        // Folder sets are keyed by path, and the Download path is expected to come before the
        // Music path.
        assertEquals(List.of(downloadFolder.getPath() + "=1", musicFolder.getPath() + "=2"), counts(db.getMusicSets(-6)));

        assertEquals(List.of("Alpha", "Beta"), titles(db.getMusics(set(-5, "First Album"))));
        assertEquals(List.of("Alpha", "Gamma"), titles(db.getMusics(set(-4, "Ann"))));
        assertEquals(List.of("Alpha", "Beta"), titles(db.getMusics(set(-6, musicFolder.getPath()))));
    }

    @Test
    public void aSongMadeFavouriteIsInTheFavouritesAndMarkedSoWhenReadBack() {
        // Both the toggle that adds the song and the one that removes it are expected to return
        // true, so the result does not report the new favourite state.
        assertTrue(AudioController.getInstance().toggleFavorite(song("Beta")));

        assertEquals(List.of("Beta"), titles(db.getMusicsInSet(1)));
        assertEquals(1, db.getMusicCount(1));
        assertTrue(song("Beta").isFavorite());
        assertFalse(song("Alpha").isFavorite());

        assertTrue(AudioController.getInstance().toggleFavorite(song("Beta")));
        assertEquals(List.of(), titles(db.getMusicsInSet(1)));
    }

    @Test
    public void recentlyAddedHoldsTheSongsModifiedWithinTheLimit() {
        assertEquals(Set.of("Alpha", "Beta"), new HashSet<>(titles(db.getMusicsInSet(-3))));
        assertEquals(2, db.getMusicCount(-3));
    }

    @Test
    public void playedSongsFillRecentlyPlayedAndMostPlayed() throws InterruptedException {
        // Gamma is played once and Alpha twice, each up to three quarters of its length, while
        // Beta only reaches half. Beta still leads recently played (-2), which orders songs newest
        // first. Beta is left out of most played (-11), which lists Alpha's two plays ahead of
        // Gamma's one.
        PlayRecordTracker tracker = new PlayRecordTracker();
        play(tracker, song("Gamma"));
        play(tracker, song("Alpha"));
        play(tracker, song("Alpha"));
        Music beta = song("Beta");
        tracker.startTracking(beta, (int) beta.getDuration());
        tracker.onProgress((int) beta.getDuration() / 2, (int) beta.getDuration());
        MusicLibraryFixture.awaitBackgroundWork();

        assertEquals(List.of("Beta", "Alpha", "Gamma"), titles(db.getMusicsInSet(-2)));
        assertEquals(List.of("Alpha", "Gamma"), titles(db.getMusicsInSet(-11)));
        assertEquals(2, db.getMusicCount(-11));
    }

    private static void play(PlayRecordTracker tracker, Music music) throws InterruptedException {
        int duration = (int) music.getDuration();
        tracker.startTracking(music, duration);
        tracker.onProgress(duration * 3 / 4, duration);
        MusicLibraryFixture.awaitBackgroundWork();
        // The short pause gives each play a distinct timestamp, so the recently played order is
        // fixed.
        Thread.sleep(5);
    }

    @Test
    public void aHiddenFolderLeavesTheSetsUntilItIsShownAgain() {
        // Hiding the Music folder removes Alpha and Beta from every set, so Ann drops to one song.
        // The folder itself moves to the hidden folders set (-14) with its two songs.
        db.setFolderHidden(set(-6, musicFolder.getPath()), true);

        assertEquals(List.of("Gamma"), titles(db.getMusicsInSet(-1)));
        assertEquals(List.of("Second Album=1"), counts(db.getMusicSets(-5)));
        assertEquals(List.of("Ann=1"), counts(db.getMusicSets(-4)));
        assertEquals(List.of(downloadFolder.getPath() + "=1"), counts(db.getMusicSets(-6)));
        assertEquals(List.of(musicFolder.getPath() + "=2"), counts(db.getMusicSets(-14)));

        // The folder is restored through the set read back from the hidden list.
        db.setFolderHidden(db.getMusicSets(-14).get(0), false);
        assertEquals(List.of("Alpha", "Beta", "Gamma"), titles(db.getMusicsInSet(-1)));
    }

    @Test
    public void theSongListFollowsTheSortKeptInThePreferences() {
        // Reversed title order gives Gamma, Beta, Alpha. Ascending duration order gives Beta
        // (180000), Alpha (200000), Gamma (240000).
        MusicPreferences.getInstance().setSortStyle(-1, "title");
        MusicPreferences.getInstance().setSortReverse(-1, true);
        assertEquals(List.of("Gamma", "Beta", "Alpha"), titles(db.getMusicsInSet(-1)));

        MusicPreferences.getInstance().setSortStyle(-1, "duration");
        MusicPreferences.getInstance().setSortReverse(-1, false);
        assertEquals(List.of("Beta", "Alpha", "Gamma"), titles(db.getMusicsInSet(-1)));
    }

    @Test
    public void theRatedAndTheHiddenSetsHoldOnlyTheirOwnSongs() {
        Music beta = song("Beta");
        // After status 0 and hiding, Beta is expected in the hidden set (-15) and not in the rated
        // set (-13). loadMusicSetInfo fills the count of a set that was built by hand.
        beta.setStatus(0);
        db.hideMusics(List.of(beta));

        assertEquals(List.of(), titles(db.getMusicsInSet(-13)));
        assertEquals(List.of("Beta"), titles(db.getMusicsInSet(-15)));
        MusicSet hidden = new MusicSet(-15, "Hidden", 0);
        db.loadMusicSetInfo(hidden);
        assertEquals(1, hidden.getMusicCount());
    }
}
