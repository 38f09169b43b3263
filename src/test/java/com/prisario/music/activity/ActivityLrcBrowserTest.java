/*
 * Checks the lyric file browser opened from a song's lyric list: it starts at a list of storage
 * roots, walks into folders, and hides any file that is neither a folder nor a visible lyric file.
 * Back presses climb one level at a time and finish the screen only at the root. Picking a lyric
 * file binds it to the playing song and closes both lyric screens. The fixture folder lives in
 * real device storage, not in the temporary folder, so it is built in setUp and deleted in
 * tearDown.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.LibraryScreens.await;
import static com.prisario.music.activity.LibraryScreens.clickRow;
import static com.prisario.music.activity.LibraryScreens.findText;
import static com.prisario.music.activity.LibraryScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.LrcSearcher;
import com.prisario.music.model.player.module.AudioController;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import com.lb.library.FileUtils;
import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityLrcBrowserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private List<Music> songs;
    private AudioController controller;
    /**
     * Folder holding the fixture files, created under the first storage path the browser lists.
     */
    private File box;
    /**
     * The one file the browser is expected to offer and the one the second test picks.
     */
    private File picked;

    @Before
    public void setUp() throws Exception {
        LibraryScreens.reset();
        LrcSearcher.clearCache();
        songs = LibraryScreens.library(folder.getRoot());
        controller = AudioController.getInstance();
        controller.setMusicQueue(songs, 0);
        // Picking a file changes the current song's lyric path, so the queue must have loaded its
        // first song before the browser is used.
        await(() -> "Blue Morning".equals(controller.getCurrentMusic().getTitle()));
        File storage = new File(FileUtils.getStoragePaths(RuntimeEnvironment.getApplication()).get(0));
        box = new File(storage, "Lyrics Box");
        // An empty subfolder is still listed, which shows that folders appear whether or not they
        // hold lyrics.
        new File(box, "Sub").mkdirs();
        picked = new File(box, "morning take.lrc");
        Files.write(picked.toPath(), "[00:00.00]Take two\n".getBytes(StandardCharsets.UTF_8));
        // A non-lyric file and a dot-prefixed lyric file sit beside the real one; neither is
        // expected in the listing.
        Files.write(new File(box, "notes.txt").toPath(), "not lyrics".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(box, ".hidden.lrc").toPath(), "hidden".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() throws IOException {
        // The folder sits outside the temporary folder rule, so it has to be removed here or the
        // next test would find it in storage.
        FileUtils.delete(box);
    }

    private static Toolbar toolbar(ActivityLrcBrowser browser) {
        return browser.findViewById(R.id.toolbar);
    }

    private static List<String> rows(ActivityLrcBrowser browser) {
        return LibraryScreens.texts(browser.findViewById(R.id.recyclerview));
    }

    private static void tap(ActivityLrcBrowser browser, String name) {
        clickRow(browser.findViewById(R.id.recyclerview), name);
        // Settles after the click so the next assertion sees the new folder's rows and title.
        settle();
    }

    /**
     * The lyric list of the song, and the browser its folder button opens.
     */
    private ActivityLrcBrowser browseFrom(ActivityLyricList list) {
        ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_browse, 0);
        // The browser is not started by Robolectric itself; the test takes the intent the lyric
        // list fired and builds the activity from it.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityLrcBrowser.class.getName(), next.getComponent().getClassName());
        ActivityLrcBrowser browser = Robolectric.buildActivity(ActivityLrcBrowser.class, next).setup().get();
        settle();
        return browser;
    }

    private ActivityLyricList lyricList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLyricList.class);
        // The browser is only reachable from a lyric list, and that list needs the song passed
        // under this extra key.
        intent.putExtra("KEY_MUSIC", songs.get(0));
        ActivityLyricList list = Robolectric.buildActivity(ActivityLyricList.class, intent).setup().get();
        settle();
        return list;
    }

    @Test
    public void theBrowserWalksIntoFoldersShowingOnlyFoldersAndLyricFilesAndBackOut() {
        ActivityLrcBrowser browser = browseFrom(lyricList());
        assertEquals(browser.getString(R.string.file_choose), toolbar(browser).getTitle().toString());
        // At the root the only row is the storage volume, shown by its label instead of a path.
        assertEquals(List.of("Internal storage"), rows(browser));

        tap(browser, "Internal storage");
        assertEquals("Internal storage", toolbar(browser).getTitle().toString());
        tap(browser, "Lyrics Box");

        assertEquals("Lyrics Box", toolbar(browser).getTitle().toString());
        // Inside a folder the title is the folder name and the subtitle its absolute path; at the
        // root the subtitle is cleared again.
        assertEquals(box.getAbsolutePath(), toolbar(browser).getSubtitle().toString());
        // Only the subfolder and the visible lyric file are listed, with the folder first;
        // notes.txt and .hidden.lrc are left out.
        assertEquals(List.of("Sub", "morning take.lrc"), rows(browser));

        // Back goes up one level: Lyrics Box, then Internal storage, then the root list; only the
        // third press finishes the screen.
        browser.onBackPressed();
        settle();
        assertEquals("Internal storage", toolbar(browser).getTitle().toString());
        assertTrue(rows(browser).contains("Lyrics Box"));
        browser.onBackPressed();
        settle();
        assertEquals(List.of("Internal storage"), rows(browser));
        assertNull(toolbar(browser).getSubtitle());
        assertFalse(browser.isFinishing());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void aPickedFileBecomesTheSongsLyricAndClosesTheLyricScreens() {
        ActivityLyricList list = lyricList();
        ActivityLrcBrowser browser = browseFrom(list);
        tap(browser, "Internal storage");
        tap(browser, "Lyrics Box");

        View row = findText(browser.findViewById(R.id.recyclerview), "morning take.lrc");
        assertTrue(row != null);
        tap(browser, "morning take.lrc");

        // The chosen path is set on the controller's current song, which is the same song the
        // lyric list was opened for.
        assertEquals(picked.getAbsolutePath(), controller.getCurrentMusic().getLyricPath());
        assertTrue(browser.isFinishing());
        // Both screens finish together, so the user returns to where the lyric list was opened
        // from.
        assertTrue(list.isFinishing());
    }
}
