/*
 * Robolectric tests for the lyric page of the now-playing screen. Each test writes an LRC file,
 * either beside the song or in the shared lyrics folder, then starts a song through the shared
 * AudioController and pauses it at a fixed position. It flips the song page to its lyrics and
 * polls the LyricView until the highlighted line matches. Later tests also drive the settings,
 * search and edit dialogs, and check what reaches the preferences, the saved file and the
 * database.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.LibraryScreens.await;
import static com.prisario.music.activity.LibraryScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.lrc.LrcSearcher;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.model.lrc.view.ShownLyrics;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import app.database2.DatabaseManager;
import app.dialog.LrcEditDialog;
import app.dialog.LrcSearchDialog;
import app.dialog.LyricSettingsDialog;
import app.music.util.MusicPreferences;
import app.music.util.StoragePaths;
import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayLyricsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Library built fresh for each test; the tests expect index 0 to be "Blue Morning", 1 "Copper
     * Sky" and 2 "Amber Road".
     */
    private List<Music> songs;
    private AudioController controller;
    /**
     * Path where an edited lyric for song 0 is expected to be written. setUp and tearDown both
     * delete it so that a save from one test cannot feed the next.
     */
    private final File saved = new File(StoragePaths.lyricsPath + "Blue Morning.lrc");
    /**
     * Lyric named after song 1's title, which the lyrics folder lookup is expected to find.
     */
    private final File byTitle = new File(StoragePaths.lyricsPath + "Copper Sky.lrc");
    /**
     * Lyric named after song 2's file name rather than its title.
     */
    private final File byFileName = new File(StoragePaths.lyricsPath + "track3.lrc");

    @Before
    public void setUp() throws Exception {
        // Shared state is reset, and the searcher's cache is cleared, before the library is built.
        // Otherwise a lyric found or missed in an earlier test could be served again.
        LibraryScreens.reset();
        LrcSearcher.clearCache();
        saved.delete();
        songs = LibraryScreens.library(folder.getRoot());
        controller = AudioController.getInstance();
    }

    /**
     * The lyrics folder outlives the temporary folder, so every file a test may have put there is
     * removed here.
     */
    @After
    public void tearDown() {
        saved.delete();
        byTitle.delete();
        byFileName.delete();
    }

    /**
     * Creates the lyrics folder if needed and writes the text in the given charset, so a test can
     * supply non-UTF-8 bytes.
     */
    private static void lyricInFolder(File file, String lrc, java.nio.charset.Charset charset) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), lrc.getBytes(charset));
    }

    private static void lyricBeside(Music song, String lrc) throws IOException {
        // String.replace changes every ".mp3" in the path, so the LRC takes the song's base name
        // in the same directory.
        File file = new File(song.getPath().replace(".mp3", ".lrc"));
        Files.write(file.toPath(), lrc.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The now-playing screen of the song, paused one second in, so the lyric line shown depends
     * on the seeks alone.
     */
    private MusicPlayActivity playing(int position) {
        // Queues the whole library from this position and waits until that exact title is playing.
        // This keeps a still-playing earlier song from being mistaken for it.
        controller.setMusicQueue(songs, position);
        String title = songs.get(position).getTitle();
        await(() -> controller.isPlaying() && title.equals(controller.getCurrentMusic().getTitle()));
        // The activity is built only once playback has started, so it binds to the current song.
        MusicPlayActivity play = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        // Pausing without fade and waiting for the stop means the position can no longer advance.
        // The 1000 ms seek then fixes which line is current.
        controller.pauseWithoutFade();
        await(() -> !controller.isPlaying());
        controller.seekTo(1000, false);
        settle();
        return play;
    }

    /**
     * Taps the album picture, which turns the song page over to its lyrics.
     */
    private static LyricView lyricPage(MusicPlayActivity play) {
        // The click must flip the ViewFlipper to child 1; the assertion fails fast if the page did
        // not turn.
        play.findViewById(R.id.item_play_pager).performClick();
        assertEquals(1, ((ViewFlipper) play.findViewById(R.id.music_play_flipper)).getDisplayedChild());
        settle();
        return play.findViewById(R.id.music_play_lrc);
    }

    /**
     * Returns the first fragment of the type that is added and not being removed. A dismissed
     * dialog still listed by the manager is therefore skipped.
     */
    private static <T extends Fragment> T shown(MusicPlayActivity play, Class<T> type) {
        for (Fragment fragment : play.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded() && !fragment.isRemoving()) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " is shown");
    }

    /**
     * The preference colour the LyricView uses for the current line; the tests read rows in this
     * colour to find what is highlighted.
     */
    private static int highlight() {
        return MusicPreferences.getInstance().getLyricColor();
    }

    @Test
    public void theLrcBesideTheSongFollowsThePlayingTime() throws IOException {
        lyricBeside(songs.get(0), "[00:00.00]Morning light\n[00:20.00]Blue again\n[00:40.00]Coffee cold\n");
        MusicPlayActivity play = playing(0);
        LyricView lyrics = lyricPage(play);
        // At 1000 ms only the 00:00 line has started, so it alone is highlighted.
        await(() -> ShownLyrics.inColor(lyrics, highlight()).equals(List.of("Morning light")));

        // 25 000 ms falls between the 00:20 and 00:40 stamps, so "Blue again" becomes current.
        controller.seekTo(25_000, false);

        await(() -> ShownLyrics.inColor(lyrics, highlight()).equals(List.of("Blue again")));
        // The lines before and after the current one are expected in the 0x99ffffff colour, not
        // the highlight.
        List<String> all = ShownLyrics.inColor(lyrics, 0x99ffffff);
        assertTrue(all.toString(), all.contains("Morning light") && all.contains("Coffee cold"));
    }

    @Test
    public void anLrcNamedAfterTheTitleInTheLyricsFolderFollowsThePlayingTime() throws IOException {
        lyricInFolder(byTitle, "[00:00.00]Red roofs\n[00:20.00]Rain on tin\n", StandardCharsets.UTF_8);
        MusicPlayActivity play = playing(1);
        LyricView lyrics = lyricPage(play);
        await(() -> ShownLyrics.inColor(lyrics, highlight()).equals(List.of("Red roofs")));

        controller.seekTo(25_000, false);

        await(() -> ShownLyrics.inColor(lyrics, highlight()).equals(List.of("Rain on tin")));
    }

    @Test
    public void aLatin1LrcNamedAfterTheSongsFileReadsWithItsAccents() throws IOException {
        // Written as ISO-8859-1 bytes, so accented letters only survive if the reader detects or
        // falls back to that charset.
        lyricInFolder(byFileName, "[00:00.00]Caf\u00e9 cr\u00e8me \u00e0 l'a\u00e9roport\n"
                + "[00:20.00]\u00dcber die Br\u00fccke, se\u00f1or, d\u00e9j\u00e0 vu\n", StandardCharsets.ISO_8859_1);
        MusicPlayActivity play = playing(2);
        LyricView lyrics = lyricPage(play);

        await(() -> ShownLyrics.inColor(lyrics, highlight()).equals(List.of("Caf\u00e9 cr\u00e8me \u00e0 l'a\u00e9roport")));
        // At 1000 ms the second line is not yet current, so it is the only one in the other
        // colour.
        assertEquals(List.of("\u00dcber die Br\u00fccke, se\u00f1or, d\u00e9j\u00e0 vu"), ShownLyrics.inColor(lyrics, 0x99ffffff));
    }

    @Test
    public void aSongWithoutLyricsSaysSo() {
        MusicPlayActivity play = playing(1);
        LyricView lyrics = lyricPage(play);

        // With no LRC anywhere for song 1, the page shows the not-found string as a single plain
        // line.
        await(() -> ShownLyrics.inColor(lyrics, 0x99ffffff).equals(List.of(play.getString(R.string.lrc_not_found))));
    }

    @Test
    public void theTextSizeChosenInTheLyricSettingsIsShownAtOnce() throws IOException {
        lyricBeside(songs.get(0), "[00:00.00]Morning light\n[00:20.00]Blue again\n");
        MusicPlayActivity play = playing(0);
        LyricView lyrics = lyricPage(play);
        await(() -> ShownLyrics.inColor(lyrics, highlight()).equals(List.of("Morning light")));
        play.findViewById(R.id.music_play_lrc_setting).performClick();
        settle();
        SeekBar size = shown(play, LyricSettingsDialog.class).getView().findViewById(R.id.lyric_seek_bar);
        // The size bar is expected to start at progress 2 with the current preferences.
        assertEquals(2, size.getProgress());

        // A down and up at the last pixel of the bar, mid-height, moves it to its highest step.
        float x = size.getWidth() - 1;
        float y = size.getHeight() / 2f;
        size.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        size.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));

        // The top step is expected to store 22; every drawn row must then be 22 sp converted to
        // pixels, within 0.01.
        assertEquals(22, MusicPreferences.getInstance().getLyricTextSize());
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, play.getResources().getDisplayMetrics());
        for (ShownLyrics.Row row : ShownLyrics.rows(lyrics)) {
            assertEquals(row.toString(), px, row.textSize, 0.01f);
        }
    }

    @Test
    public void anEditedLyricIsSavedAndBecomesTheSongsLyric() throws IOException {
        lyricBeside(songs.get(0), "[00:00.00]Old words\n");
        MusicPlayActivity play = playing(0);
        LyricView lyrics = lyricPage(play);
        await(() -> ShownLyrics.inColor(lyrics, highlight()).equals(List.of("Old words")));

        play.findViewById(R.id.music_play_lrc_search).performClick();
        settle();
        TextView edit = shown(play, LrcSearchDialog.class).getView().findViewById(R.id.dialog_button_search_edit);
        // The edit button is polled because it becomes visible only after the search dialog has
        // settled.
        await(() -> edit.getVisibility() == View.VISIBLE);
        assertEquals(play.getString(R.string.equalizer_edit), edit.getText().toString());
        edit.performClick();
        settle();
        LrcEditDialog editor = shown(play, LrcEditDialog.class);
        EditText text = editor.getView().findViewById(R.id.lrc_edit_text);
        // The editor is filled with the current lyric text, trimmed here because of the file's
        // trailing newline.
        assertEquals("[00:00.00]Old words", text.getText().toString().trim());
        text.setText("[00:00.00]New words\n[01:00.00]Second verse\n");
        editor.getView().findViewById(R.id.dialog_button_ok).performClick();

        await(() -> ShownLyrics.inColor(lyrics, highlight()).equals(List.of("New words")));
        // The saved file holds the edited text without the trailing newline that was typed.
        assertEquals("[00:00.00]New words\n[01:00.00]Second verse",
                new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        // Polls the database until the song with id 1 records the saved file as its lyric path.
        await(() -> saved.getAbsolutePath().equals(
                DatabaseManager.getInstance().getMusics(new MusicSet(-1)).stream()
                        .filter(m -> m.getId() == 1).findFirst().get().getLyricPath()));
    }

    @Test
    public void editingUntimedLyricsKeepsThemUntimed() throws IOException {
        lyricBeside(songs.get(0), "First line\nSecond line\n");
        MusicPlayActivity play = playing(0);
        LyricView lyrics = lyricPage(play);
        // Untimed lines have no current line at first, so only the plain colour is checked.
        await(() -> ShownLyrics.inColor(lyrics, 0x99ffffff).contains("First line"));

        play.findViewById(R.id.music_play_lrc_search).performClick();
        settle();
        TextView edit = shown(play, LrcSearchDialog.class).getView().findViewById(R.id.dialog_button_search_edit);
        await(() -> edit.getVisibility() == View.VISIBLE);
        edit.performClick();
        settle();
        LrcEditDialog editor = shown(play, LrcEditDialog.class);
        assertEquals("First line\nSecond line",
                ((EditText) editor.getView().findViewById(R.id.lrc_edit_text)).getText().toString().trim());
        editor.getView().findViewById(R.id.dialog_button_ok).performClick();

        // Saving unchanged untimed text must still write the file and point the playing song at
        // it.
        await(() -> saved.isFile() && saved.getAbsolutePath().equals(controller.getCurrentMusic().getLyricPath()));
        settle();
        // After the reload the lines stay untimed: "Second line" never becomes the highlight, and
        // both lines stay in the plain colour in order.
        assertFalse(ShownLyrics.inColor(lyrics, highlight()).contains("Second line"));
        assertEquals(List.of("First line", "Second line"), ShownLyrics.inColor(lyrics, 0x99ffffff));
    }
}
