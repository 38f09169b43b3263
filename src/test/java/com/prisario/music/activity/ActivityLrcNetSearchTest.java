/*
 * Checks the screen that saves lyrics copied to the clipboard: opening it with a song and a search
 * keyword shows a first hint, and copying text switches to a second hint with confirm and cancel
 * buttons. Confirming writes the text to a file named after the keyword in the shared lyrics
 * folder, binds that file to the song in the database and finishes the screen. A name already
 * taken gets a numbered name instead, so the older file is kept. The saved files live outside the
 * temporary folder, so setUp and tearDown delete them by their fixed paths.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.LibraryScreens.await;
import static com.prisario.music.activity.LibraryScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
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

import app.database2.DatabaseManager;
import app.music.util.StoragePaths;
import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityLrcNetSearchTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private List<Music> songs;
    /**
     * Expected file for the keyword "Copper Sky live": the keyword plus ".lrc" in the shared
     * lyrics folder.
     */
    private final File saved = new File(StoragePaths.lyricsPath + "Copper Sky live.lrc");
    /**
     * Name expected when the first one is taken: "_1" is added before the extension.
     */
    private final File savedAgain = new File(StoragePaths.lyricsPath + "Copper Sky live_1.lrc");

    @Before
    public void setUp() throws Exception {
        LibraryScreens.reset();
        LrcSearcher.clearCache();
        // Runs the cleanup before each test as well, so a file left by an earlier run cannot turn
        // a first save into a renamed one.
        tearDown();
        songs = LibraryScreens.library(folder.getRoot());
    }

    @After
    public void tearDown() {
        saved.delete();
        savedAgain.delete();
    }

    private static ActivityLrcNetSearch open(Music music, String keyword) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLrcNetSearch.class);
        intent.putExtra("KEY_MUSIC", music);
        // The keyword passed here, not the song title, is what the saved file is named after.
        intent.putExtra("KEY_MUSIC_NAME", keyword);
        ActivityLrcNetSearch search = Robolectric.buildActivity(ActivityLrcNetSearch.class, intent).setup().get();
        settle();
        return search;
    }

    private static void copy(Context context, String text) {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("page", text));
        // The screen reacts to the clipboard change, so it has to settle before the hint is read.
        settle();
    }

    private static String message(ActivityLrcNetSearch search) {
        return ((TextView) search.findViewById(R.id.dialog_message)).getText().toString();
    }

    @Test
    public void copiedLyricsAreSavedAsTheSongsLyricOnceConfirmed() throws IOException {
        ActivityLrcNetSearch search = open(songs.get(1), "Copper Sky live");
        // Before anything is copied, the first hint is shown.
        assertEquals(search.getString(R.string.search_lyrics_tips_1), message(search));

        copy(search, "[00:01.00]Copper sky above\n[00:05.00]Rusted light\n");
        assertEquals(search.getString(R.string.search_lyrics_tips_2), message(search));
        // Pressing OK is what saves; the copy alone only offers the text.
        search.findViewById(R.id.dialog_button_ok).performClick();

        await(search::isFinishing);
        // The file content matches the copied text byte for byte, newlines included.
        assertEquals("[00:01.00]Copper sky above\n[00:05.00]Rusted light\n",
                new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        // The database write is awaited because it may finish after the screen does; id 2 is the
        // song at index 1 of the fixture list.
        await(() -> saved.getAbsolutePath().equals(DatabaseManager.getInstance().getMusics(new MusicSet(-1)).stream()
                .filter(m -> m.getId() == 2).findFirst().get().getLyricPath()));
    }

    @Test
    public void aSecondSaveUnderTheSameNameKeepsTheFirstFile() throws IOException {
        Files.createDirectories(saved.toPath().getParent());
        // Puts a file at the target name first, so the save must take the numbered name.
        Files.write(saved.toPath(), "[00:00.00]Kept\n".getBytes(StandardCharsets.UTF_8));
        AudioController controller = AudioController.getInstance();
        // With this song playing, the new path can also be checked on the controller's current
        // song.
        controller.setMusicQueue(songs, 1);
        await(() -> "Copper Sky".equals(controller.getCurrentMusic().getTitle()));
        ActivityLrcNetSearch search = open(songs.get(1), "Copper Sky live");

        copy(search, "[00:00.00]Fresh\n");
        search.findViewById(R.id.dialog_button_ok).performClick();

        await(search::isFinishing);
        assertEquals("[00:00.00]Kept\n", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        assertEquals("[00:00.00]Fresh\n", new String(Files.readAllBytes(savedAgain.toPath()), StandardCharsets.UTF_8));
        // The song points at the new numbered file, not the kept one.
        assertEquals(savedAgain.getAbsolutePath(), controller.getCurrentMusic().getLyricPath());
    }

    @Test
    public void cancellingACopyDoesNotSaveItAndTheSameTextMayBeOfferedAgain() {
        ActivityLrcNetSearch search = open(songs.get(1), "Copper Sky live");
        copy(search, "[00:00.00]Maybe\n");

        // Cancel hides the bottom bar with the confirm buttons.
        search.findViewById(R.id.dialog_button_cancel).performClick();
        assertEquals(View.GONE, search.findViewById(R.id.bottom_layout).getVisibility());
        // Copying the same text again brings the bar back, so a cancelled text is not remembered
        // and ignored.
        copy(search, "[00:00.00]Maybe\n");

        assertEquals(View.VISIBLE, search.findViewById(R.id.bottom_layout).getVisibility());
        assertEquals(search.getString(R.string.search_lyrics_tips_2), message(search));
        // Nothing is written after a cancel, and the screen stays open for another copy.
        assertFalse(saved.exists());
        assertTrue(!search.isFinishing());
    }
}
