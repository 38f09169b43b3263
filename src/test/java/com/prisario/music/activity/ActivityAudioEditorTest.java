/*
 * Checks the ringtone cutter opened from a song's menu: the chosen span of the song's frames is
 * saved as a new song. Setup builds the test library and registers the sampled track for the first
 * song. Each test goes from the main screen through that song's menu to the cutter and waits until
 * it has loaded. It then types start and end times, saves from the toolbar menu, goes through the
 * dialogs, and checks the bytes written to a registered output stream and the new song's database
 * entry.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.LibraryScreens.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.soundclip.TimeEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.List;

import app.database2.DatabaseManager;
import app.menu.MusicInSetMenu;
import app.music.util.MusicPreferences;
import app.music.util.StoragePaths;
import app.videocut.ShadowSampleExtractor;
import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * The ringtone cutter. Robolectric's MediaExtractor gives every sample the time 0, so the song's
 * frames come from ShadowSampleExtractor: 100 frames 2 s apart, frame i being the byte i.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSampleExtractor.class)
public class ActivityAudioEditorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private List<Music> songs;

    @Before
    public void setUp() throws Exception {
        LibraryScreens.reset();
        ShadowSampleExtractor.clear();
        songs = LibraryScreens.library(folder.getRoot());
        // Registered only for the first song, the one whose menu opens the cutter.
        ShadowSampleExtractor.addTrack(songs.get(0).getPath(), "audio/mpeg", 100, 2_000_000, 1, 0);
    }

    @After
    public void tearDown() {
        // The shadow's tracks are static, so they are cleared again after each test.
        ShadowSampleExtractor.clear();
    }

    private static void type(ActivityAudioEditor editor, int field, String seconds) {
        TimeEditText input = editor.findViewById(field);
        input.setText(seconds);
        // The done action makes the field commit the typed value, unlike the end time typed in the
        // second test.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static String text(ActivityAudioEditor editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    private static void tapDialogButton(String text) {
        LibraryScreens.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        // Runs the work the button posts before the test goes on.
        LibraryScreens.settle();
    }

    /**
     * Opens the cutter from the first song's menu on the main screen, once the song is loaded.
     */
    private ActivityAudioEditor openFromTheSongsMenu() throws Exception {
        MainActivity main = LibraryScreens.startFromLauncher();
        // The menu is built for the first song with an unknown set and anchored on the main
        // toolbar.
        new MusicInSetMenu(main, songs.get(0), MusicSet.createUnknown()).show(main.findViewById(R.id.toolbar));
        LibraryScreens.clickMenuItem(main.getString(R.string.audio_editor_title));
        Intent opened = shadowOf(main).getNextStartedActivity();
        ActivityAudioEditor editor = Robolectric.buildActivity(ActivityAudioEditor.class, opened).setup().get();
        // An enabled play button marks the song as loaded.
        await(() -> editor.findViewById(R.id.audio_editor_play).isEnabled());
        return editor;
    }

    /**
     * The stream that the first saved clip is written to.
     */
    private static ByteArrayOutputStream clipOutput() {
        ByteArrayOutputStream clip = new ByteArrayOutputStream();
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        // Robolectric gives the next insert an id one above this value, so the clip's entry gets
        // id 1 and its bytes go into the stream registered for that Uri.
        resolver.setNextDatabaseIdForInserts(0);
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1), clip);
        return clip;
    }

    private static void saveAs(ActivityAudioEditor editor, String name) throws Exception {
        View named = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) LibraryScreens.findText(named, "Blue Morning")).setText(name);
        // The dialog shows its button labels in upper case, so the label is upper-cased to find
        // the button.
        tapDialogButton(editor.getString(R.string.save).toUpperCase());
        // The cutter finishes once the save is done.
        await(editor::isFinishing);
    }

    @Test
    public void aCutFromTheSongsMenuIsSavedAsANewSongOfTheChosenFrames() throws Exception {
        ActivityAudioEditor editor = openFromTheSongsMenu();
        // 100 frames of 2 s each give an end of 200 s.
        assertEquals("200.00", text(editor, R.id.audio_editor_end_time));

        type(editor, R.id.audio_editor_start_time, "20");
        type(editor, R.id.audio_editor_end_time, "26");
        // The end minus the start: 26 − 20 = 6 s.
        assertEquals("6.00", text(editor, R.id.audio_editor_length));
        ByteArrayOutputStream clip = clipOutput();
        ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_save, 0);

        // A clip under ten seconds is saved only after a warning.
        tapDialogButton(editor.getString(R.string.audio_editor_warning_reset));
        // The warning's reset button also turns the warning off in the preferences.
        assertFalse(MusicPreferences.getInstance().isClipWarningEnabled());
        saveAs(editor, "My Ringtone");

        assertEquals(editor.getString(R.string.audio_editor_succeed), ShadowToast.getTextOfLatestToast());
        // With frame i at 2i s, the span from 20 s to 26 s holds frames 10, 11 and 12, whose bytes
        // are 10, 11 and 12.
        assertArrayEquals(new byte[]{10, 11, 12}, clip.toByteArray());
        ContentValues entry = shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("My Ringtone.mp3", entry.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        Music saved = DatabaseManager.getInstance().getAllMusicMap().get(StoragePaths.musicPath + "My Ringtone.mp3");
        assertEquals("My Ringtone", saved.getTitle());
        assertEquals(6000, saved.getDuration());
        // The artist is taken over from the source song.
        assertEquals("Nora Vale", saved.getArtist());
    }

    @Test
    public void anEndTimeStillBeingTypedIsTheEndOfTheSavedClip() throws Exception {
        ActivityAudioEditor editor = openFromTheSongsMenu();
        type(editor, R.id.audio_editor_start_time, "20");
        TimeEditText end = editor.findViewById(R.id.audio_editor_end_time);
        end.requestFocus();
        // The end field keeps focus and gets no done action, so its value is not committed by an
        // editor action.
        end.setText("40");
        ByteArrayOutputStream clip = clipOutput();

        ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_save, 0);
        // A 20 s clip is not under ten seconds, so the name dialog comes without a warning first.
        saveAs(editor, "My Ringtone");
        // The span from 20 s to 40 s holds frames 10 to 19, ten bytes, for a length of 20000 ms.
        assertEquals(10, clip.size());
        Music saved = DatabaseManager.getInstance().getAllMusicMap().get(StoragePaths.musicPath + "My Ringtone.mp3");
        assertEquals(20000, saved.getDuration());
    }
}
