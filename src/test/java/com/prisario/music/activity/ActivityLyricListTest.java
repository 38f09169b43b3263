/*
 * Checks the lyric list screen for a song: which lyric files beside the song it offers, how its
 * search box filters them, and how a long-press dialog renames or deletes a file. Each test writes
 * three lyric files next to the first song's audio file, two of them matching that song and one
 * named after another song, and starts that song playing. Picking a row binds the file to the song
 * on the controller and in the database, and the restart test shows the binding is restored from
 * storage and drawn by the player's lyric view. Database writes are awaited because they land
 * after the UI has already changed.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.LibraryScreens.await;
import static com.prisario.music.activity.LibraryScreens.findText;
import static com.prisario.music.activity.LibraryScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.lrc.LrcSearcher;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.model.lrc.view.ShownLyrics;
import com.prisario.music.model.player.module.AudioController;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import app.database2.DatabaseManager;
import app.dialog.LyricOptionsDialog;
import app.music.util.MusicPreferences;
import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityLyricListTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private List<Music> songs;
    private AudioController controller;
    private File beside;
    private File live;

    @Before
    public void setUp() throws Exception {
        LibraryScreens.reset();
        // Cleared so lyric matches remembered by an earlier test do not affect which files this
        // test sees.
        LrcSearcher.clearCache();
        songs = LibraryScreens.library(folder.getRoot());
        controller = AudioController.getInstance();
        // The lyric files are written in the audio file's own folder, where the list looks for
        // them.
        File dir = new File(songs.get(0).getPath()).getParentFile();
        beside = write(new File(dir, "track1.lrc"), "[00:00.00]Studio words\n");
        live = write(new File(dir, "Blue Morning (live).lrc"), "[00:00.00]Live words\n");
        // Named after another song in the fixture library; the list must not offer it for the
        // first song.
        write(new File(dir, "Copper Sky.lrc"), "[00:00.00]Other song\n");
        controller.setMusicQueue(songs, 0);
        // Tests pass controller.getCurrentMusic() to a later list, so the first song has to be
        // loaded and playing first.
        await(() -> controller.isPlaying() && "Blue Morning".equals(controller.getCurrentMusic().getTitle()));
    }

    private static File write(File file, String lrc) throws IOException {
        Files.write(file.toPath(), lrc.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static ActivityLyricList open(Music music) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLyricList.class);
        intent.putExtra("KEY_MUSIC", music);
        ActivityLyricList list = Robolectric.buildActivity(ActivityLyricList.class, intent).setup().get();
        settle();
        return list;
    }

    private static RecyclerView rows(ActivityLyricList list) {
        return list.findViewById(R.id.recyclerview);
    }

    private static View row(ActivityLyricList list, String name) {
        View view = findText(rows(list), name);
        if (view == null) {
            throw new AssertionError("no row shows " + name + ": " + LibraryScreens.texts(rows(list)));
        }
        // Climbs from the text view to the RecyclerView's direct child, so clicks and long-clicks
        // land on the whole row.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static LyricOptionsDialog options(ActivityLyricList list, String name) {
        // A long-press on a row opens the options dialog as a fragment; it is looked up by type
        // because the test has no other handle on it.
        row(list, name).performLongClick();
        settle();
        return (LyricOptionsDialog) list.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LyricOptionsDialog).findFirst().get();
    }

    private static String storedLyric(int id) {
        // Reads the lyric path from the database, not from the controller, so the checks show what
        // would survive a restart.
        return DatabaseManager.getInstance().getMusics(new MusicSet(-1)).stream()
                .filter(m -> m.getId() == id).findFirst().get().getLyricPath();
    }

    @Test
    public void theListOffersTheLyricFilesNamedLikeTheSong() {
        ActivityLyricList list = open(songs.get(0));

        List<String> shown = LibraryScreens.texts(rows(list));
        assertTrue(shown.toString(), shown.contains("track1.lrc") && shown.contains("Blue Morning (live).lrc"));
        assertFalse(shown.toString(), shown.contains("Copper Sky.lrc"));

        ((EditText) list.findViewById(R.id.search_edit_text)).setText("LIVE");
        settle();
        assertNull(findText(rows(list), "track1.lrc"));
        assertTrue(findText(rows(list), "Blue Morning (live).lrc") != null);
    }

    @Test
    public void aPickedLyricIsBoundToTheSongAndStillShownAfterARestart() {
        ActivityLyricList list = open(songs.get(0));

        row(list, "Blue Morning (live).lrc").performClick();

        // Picking a file closes the list at once and sets the path on the current song.
        assertTrue(list.isFinishing());
        assertEquals(live.getAbsolutePath(), controller.getCurrentMusic().getLyricPath());
        await(() -> live.getAbsolutePath().equals(storedLyric(1)));
        // Both waits let the database writes finish before the reset below drops all in-memory
        // state.
        await(() -> DatabaseManager.getInstance().getMusics(new MusicSet(-9)).size() == songs.size());

        // Pauses first so the reset happens while no track is being played.
        controller.pauseWithoutFade();
        settle();
        LibraryScreens.reset();
        LrcSearcher.clearCache();
        AudioController restored = AudioController.getInstance();
        // A fresh controller loads its queue in the background; the private flag is polled because
        // the test has no other signal for when that ends.
        await(() -> ReflectionHelpers.<Boolean>getField(restored, "queueLoaded"));
        assertEquals("Blue Morning", restored.getCurrentMusic().getTitle());
        // The lyric path survives the reset, so it came back from stored data, not from the old
        // controller.
        assertEquals(live.getAbsolutePath(), restored.getCurrentMusic().getLyricPath());

        MusicPlayActivity play = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        settle();
        // Clicking the pager switches the player to its lyric page.
        play.findViewById(R.id.item_play_pager).performClick();
        LyricView lyrics = play.findViewById(R.id.music_play_lrc);
        int highlight = MusicPreferences.getInstance().getLyricColor();
        // The only line drawn in the highlight colour is the bound file's first line, which shows
        // the player loaded the live file rather than the file beside the song.
        await(() -> ShownLyrics.inColor(lyrics, highlight).equals(List.of("Live words")));
    }

    @Test
    public void aRenamedLyricKeepsItsExtensionAndTheSongFollowsIt() {
        ActivityLyricList first = open(songs.get(0));
        // The file is bound first, so the test can check that the song follows the file when it is
        // renamed.
        row(first, "Blue Morning (live).lrc").performClick();
        await(() -> live.getAbsolutePath().equals(storedLyric(1)));
        ActivityLyricList list = open(controller.getCurrentMusic());

        LyricOptionsDialog dialog = options(list, "Blue Morning (live).lrc");
        dialog.getView().findViewById(R.id.lyric_option_rename).performClick();
        EditText name = dialog.getView().findViewById(R.id.lyric_option_name);
        // The edit box is filled with the name without ".lrc", and the extension is added back on
        // save.
        assertEquals("Blue Morning (live)", name.getText().toString());
        name.setText("Blue Morning (acoustic)");
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();
        settle();

        File renamed = new File(live.getParent(), "Blue Morning (acoustic).lrc");
        assertFalse(live.exists());
        assertTrue(renamed.isFile());
        // A successful rename closes the dialog and the list updates in place.
        assertFalse(dialog.isAdded());
        assertTrue(findText(rows(list), "Blue Morning (acoustic).lrc") != null);
        assertNull(findText(rows(list), "Blue Morning (live).lrc"));
        // The song's path is moved to the new name on the controller at once and in the database
        // after the await.
        assertEquals(renamed.getAbsolutePath(), controller.getCurrentMusic().getLyricPath());
        await(() -> renamed.getAbsolutePath().equals(storedLyric(1)));
    }

    @Test
    public void aRenameOntoAnExistingFileChangesNothing() {
        ActivityLyricList list = open(songs.get(0));

        LyricOptionsDialog dialog = options(list, "Blue Morning (live).lrc");
        dialog.getView().findViewById(R.id.lyric_option_rename).performClick();
        ((EditText) dialog.getView().findViewById(R.id.lyric_option_name)).setText("track1");
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();
        settle();

        assertTrue(live.isFile());
        // Neither file is touched: the live file still exists and track1.lrc keeps its own text.
        assertEquals("[00:00.00]Studio words\n", read(beside));
        // The dialog stays open after the refused rename so the user can type another name.
        assertTrue(dialog.isAdded());
    }

    @Test
    public void aDeletedLyricLeavesTheListAndTheSongGoesBackToTheOneBesideIt() {
        ActivityLyricList first = open(songs.get(0));
        row(first, "Blue Morning (live).lrc").performClick();
        await(() -> live.getAbsolutePath().equals(storedLyric(1)));
        ActivityLyricList list = open(controller.getCurrentMusic());

        LyricOptionsDialog dialog = options(list, "Blue Morning (live).lrc");
        dialog.getView().findViewById(R.id.lyric_option_delete).performClick();
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();
        settle();

        assertFalse(live.exists());
        assertNull(findText(rows(list), "Blue Morning (live).lrc"));
        assertTrue(findText(rows(list), "track1.lrc") != null);
        // The deleted file was bound to the song, so its path is cleared; the file beside the song
        // stays listed but is not bound in its place.
        assertNull(controller.getCurrentMusic().getLyricPath());
        await(() -> storedLyric(1) == null);
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Wrapped so the helper can be used inside assertions without a throws clause.
            throw new AssertionError(e);
        }
    }
}
