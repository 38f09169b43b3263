/*
 * Drives the library scan in Robolectric against the fake media store, seeded in setUp with two
 * songs in Music and one in Download, modified one, two and three hours before now. Each test
 * scans through scan(), which also waits for the work the scan leaves behind, then reads the
 * library through DatabaseManager. The cases cover a first fill through the service, rescans of an
 * unchanged store, songs removed from the store or only from disk, the short-song switch, playlist
 * import, and unmounted storage.
 */
package app.music.sync;

import static com.prisario.music.activity.LibraryScreens.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.prisario.music.entity.MusicSet;
import com.prisario.music.service.MediaScanService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import app.database2.DatabaseManager;
import app.music.util.MusicPreferences;

@RunWith(RobolectricTestRunner.class)
public class MusicScanTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private FakeMediaStore mediaStore;
    private File musicFolder;
    private File downloadFolder;
    /**
     * In seconds, the unit of date_modified, and fixed once per test so all seeded times are
     * relative to the same moment.
     */
    private final long now = System.currentTimeMillis() / 1000;

    @Before
    public void setUp() throws IOException {
        // Runs before register so the previous test's singletons are gone and storage is mounted
        // before any song is added.
        MusicLibraryFixture.reset();
        mediaStore = FakeMediaStore.register();
        musicFolder = storage.newFolder("Music");
        downloadFolder = storage.newFolder("Download");
        mediaStore.addSong(11, song(musicFolder, "alpha.mp3"), "Alpha", "First Album", "Ann", 200_000, now - 3600);
        mediaStore.addSong(12, song(musicFolder, "beta.mp3"), "Beta", "First Album", "Bob", 180_000, now - 7200);
        mediaStore.addSong(13, song(downloadFolder, "gamma.mp3"), "Gamma", "Second Album", "Ann", 240_000, now - 10800);
    }

    private static File song(File folder, String name) throws IOException {
        File file = new File(folder, name);
        // The file must exist on disk: tests that delete it show a song without its file stays out
        // of the library.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    private static ScanResult scan() {
        // Waiting is needed because the scan queues more work on executors and the main looper;
        // reading the library earlier could see a partial state.
        ScanResult result = MusicScanManager.getInstance().scanLibrary(false, true);
        MusicLibraryFixture.awaitBackgroundWork();
        return result;
    }

    @Test
    public void startScanFillsTheLibraryWithTheMediaStoreSongs() {
        MediaScanService.startScan();
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        // resolveService returns null when the manifest does not declare the service, which fails
        // this assertion.
        assertNotNull("the scan service is declared", app.getPackageManager().resolveService(started, 0));
        // Robolectric only records started services, so the service is built from the recorded
        // intent and its start command is run here.
        Robolectric.buildService(MediaScanService.class, started).create().startCommand(0, 1);
        MusicLibraryFixture.awaitBackgroundWork();

        assertEquals(List.of("Alpha", "Beta", "Gamma"), titles(DatabaseManager.getInstance().getMusicsInSet(-1)));
        List<String> folders = new ArrayList<>();
        for (MusicSet folder : DatabaseManager.getInstance().getMusicSets(-6)) {
            folders.add(folder.getName() + "=" + folder.getMusicCount());
        }
        // Download comes before Music; the counts 1 and 2 follow from setUp's three songs.
        assertEquals(List.of(downloadFolder.getPath() + "=1", musicFolder.getPath() + "=2"), folders);
    }

    @Test
    public void rescanningAnUnchangedStoreAddsAndUpdatesNothing() {
        ScanResult first = scan();
        assertEquals(3, first.totalCount);
        assertEquals(3, first.addCount);

        ScanResult second = scan();
        assertEquals(3, second.totalCount);
        // Nothing changed between the two scans, neither the rows nor the file times, so no song
        // is added or updated.
        assertEquals(0, second.addCount);
        assertEquals(0, second.updateCount);
        assertEquals(3, DatabaseManager.getInstance().countVisibleMusic());
    }

    @Test
    public void aSongDeletedFromTheDeviceLeavesTheLibraryOnTheNextScan() {
        scan();
        // Both the file and its media store row are removed, as when a song is deleted from the
        // device.
        new File(musicFolder, "beta.mp3").delete();
        mediaStore.removeSong(12);

        scan();
        assertEquals(List.of("Alpha", "Gamma"), titles(DatabaseManager.getInstance().getMusicsInSet(-1)));
        assertEquals(2, DatabaseManager.getInstance().countVisibleMusic());
    }

    @Test
    public void aSongWhoseFileIsGoneStaysOutWhileTheMediaStoreStillListsIt() {
        scan();
        // Only the file goes; the store row stays. The loop scans twice to show the song does not
        // come back on a later scan.
        new File(downloadFolder, "gamma.mp3").delete();

        for (int i = 0; i < 2; i++) {
            scan();
            assertEquals(List.of("Alpha", "Beta"), titles(DatabaseManager.getInstance().getMusicsInSet(-1)));
        }
    }

    @Test
    public void shortSongsStayOutWhileTheScanScreenSwitchIsOnAndComeBackWhenItIsOff() throws IOException {
        // 59,999 ms sits just below 60,000 and 60,000 exactly on it. With the switch on, only
        // Jingle is ignored, so a song is short only below 60 s. The total of 5 is the three
        // seeded songs plus these two.
        mediaStore.addSong(14, song(musicFolder, "jingle.mp3"), "Jingle", "First Album", "Ann", 59_999, now);
        mediaStore.addSong(15, song(musicFolder, "minute.mp3"), "Minute", "First Album", "Ann", 60_000, now);
        // The key the scan screen's "ignore short songs" switch writes (activity_scan_music.xml).
        MusicPreferences.getInstance().putBoolean("pref_ignore_60seconds_music", true);

        ScanResult result = scan();
        assertEquals(5, result.totalCount);
        assertEquals(1, result.ignoreCount);
        assertEquals(List.of("Alpha", "Beta", "Gamma", "Minute"), titles(DatabaseManager.getInstance().getMusicsInSet(-1)));
        for (int i = 0; i < 2; i++) {
            scan();
            assertEquals(List.of("Alpha", "Beta", "Gamma", "Minute"), titles(DatabaseManager.getInstance().getMusicsInSet(-1)));
        }

        MusicPreferences.getInstance().putBoolean("pref_ignore_60seconds_music", false);
        scan();
        assertEquals(List.of("Alpha", "Beta", "Gamma", "Jingle", "Minute"),
                titles(DatabaseManager.getInstance().getMusicsInSet(-1)));
    }

    @Test
    public void aMediaStorePlaylistIsImportedOnceWithTheSongsOfTheLibrary() {
        // Members 13, 11 and 99: 99 has no song, so the playlist holds Gamma then Alpha in member
        // order. Two scans check that the playlist is imported only once.
        mediaStore.addPlaylist(5, "Road", now, 13, 11, 99);
        scan();
        scan();

        List<MusicSet> playlists = DatabaseManager.getInstance().getPlaylists(false);
        assertEquals(1, playlists.size());
        assertEquals("Road", playlists.get(0).getName());
        assertEquals(List.of("Gamma", "Alpha"), titles(DatabaseManager.getInstance().getMusicsInSet(playlists.get(0).getId())));
    }

    @Test
    public void nothingIsScannedWhileExternalStorageIsNotMounted() {
        // Overrides the mounted state set by reset in setUp.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ScanResult result = scan();
        assertEquals(0, result.totalCount);
        assertEquals(List.of(), titles(DatabaseManager.getInstance().getMusicsInSet(-1)));
    }
}
