/*
 * Starts the app from the launcher and checks that the library page opens with songs listed. One
 * test seeds the library beforehand; the other supplies only a fake media store entry, which must
 * reach the list through the first start's own scan.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import com.prisario.music.activity.fragment.LibraryFragment;
import com.prisario.music.activity.fragment.MusicSetFragment;

import app.music.sync.FakeMediaStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import java.util.List;

import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        LibraryScreens.reset();
    }

    @Test
    public void theLauncherOpensTheLibraryListingTheScannedSongs() throws Exception {
        // Seeds the library with songs before launch, so the list has content without any scan.
        LibraryScreens.library(folder.getRoot());

        MainActivity main = LibraryScreens.startFromLauncher();

        LibraryFragment library = (LibraryFragment) main.getCurrentFragment();
        // The launcher must land on the library page with the song-set fragment as its current
        // child.
        assertTrue(library.getCurrentFragment() instanceof MusicSetFragment);
        View songs = library.getCurrentFragment().getView();
        // Waits for the last expected title, because the list fills in asynchronously. The next
        // lines then read all shown texts.
        LibraryScreens.awaitText(songs, "Amber Road");
        List<String> shown = LibraryScreens.texts(songs);
        assertTrue(shown.toString(), shown.containsAll(List.of("Blue Morning", "Copper Sky", "Amber Road")));
        assertEquals(main.getString(R.string.bottom_menu_library),
                ((androidx.appcompat.widget.Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void songsTheFirstStartsScanFindsAppearOnTheOpenLibrary() throws Exception {
        // Reports external storage as mounted, so the first-start scan can reach the fake media
        // store.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FakeMediaStore mediaStore = FakeMediaStore.register();
        File song = folder.newFile("harbour.mp3");
        // The media store row gets id 21, a duration of 200_000, and a date added one hour back,
        // written in seconds as the store keeps it.
        mediaStore.addSong(21, song, "Harbour Song", "Harbour Lights", "Nora Vale", 200_000,
                System.currentTimeMillis() / 1000 - 3600);

        MainActivity main = LibraryScreens.startFromLauncher();

        View songs = ((LibraryFragment) main.getCurrentFragment()).getCurrentFragment().getView();
        // No library was seeded, so the title can only appear through the scan the first start
        // runs.
        LibraryScreens.awaitText(songs, "Harbour Song");
    }
}
