/*
 * Drives the batch edit screen as a user would. A long press on a row of the library's songs page
 * starts it, rows are ticked with clickRow, and the bottom buttons play, enqueue, add to a
 * playlist, favourite or delete the ticked songs. Each test checks the outcome in the shared
 * AudioController queue or the DatabaseManager sets, and in the edit screen's toolbar count or
 * list. Setup writes a three-song library into a temporary folder and starts MainActivity from the
 * launcher before any edit screen is opened.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.LibraryScreens.await;
import static com.prisario.music.activity.LibraryScreens.awaitText;
import static com.prisario.music.activity.LibraryScreens.clickRow;
import static com.prisario.music.activity.LibraryScreens.settle;
import static com.prisario.music.activity.LibraryScreens.texts;
import static com.prisario.music.activity.LibraryScreens.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.fragment.LibraryFragment;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import app.database2.DatabaseManager;
import app.dialog.DialogFactory;
import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * The batch edit screen, reached by a long press on a song of the library: what it does with the
 * songs picked there.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityEditTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity main;
    private AudioController controller;
    private DatabaseManager db;

    @Before
    public void setUp() throws Exception {
        LibraryScreens.reset();
        LibraryScreens.library(folder.getRoot());
        controller = AudioController.getInstance();
        db = DatabaseManager.getInstance();
        main = LibraryScreens.startFromLauncher();
    }

    /**
     * Long-presses the song on the library's songs page and opens the screen that starts.
     */
    private ActivityEdit editFrom(String title) {
        // The main activity's current fragment is cast to the library, and that fragment's own
        // current fragment is taken as the songs page.
        View songs = ((LibraryFragment) main.getCurrentFragment()).getCurrentFragment().getView();
        awaitText(songs, title);
        View row = LibraryScreens.findText(songs, title);
        // The found view is the title text; climbing parents until the RecyclerView's direct child
        // reaches the row itself, whose long press the test performs.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        // Robolectric records the edit intent instead of launching it, so the screen is built from
        // that intent to keep its extras.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityEdit edit = Robolectric.buildActivity(ActivityEdit.class, intent).setup().get();
        // Every screen opened through this helper waits for Copper Sky, so the helper relies on
        // that title being listed.
        awaitText(list(edit), "Copper Sky");
        return edit;
    }

    private static View list(ActivityEdit edit) {
        return edit.findViewById(R.id.recyclerview);
    }

    private static String title(ActivityEdit edit) {
        return ((Toolbar) edit.findViewById(R.id.toolbar)).getTitle().toString();
    }

    /**
     * Ticks one more row, deletes through the more menu and confirms the dialog; withFiles first
     * taps the checkbox row so the files are removed as well. It returns only once the title has
     * left the list.
     */
    private void deletePicked(ActivityEdit edit, String title, boolean withFiles) {
        clickRow(list(edit), title);
        edit.findViewById(R.id.main_info_more).performClick();
        LibraryScreens.clickMenuItem(edit.getString(R.string.delete));
        settle();
        DialogFactory dialog = null;
        // When several DialogFactory fragments are present, the loop keeps the last one.
        for (Fragment fragment : edit.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFactory) {
                dialog = (DialogFactory) fragment;
            }
        }
        if (withFiles) {
            dialog.getDialog().findViewById(R.id.dialog_checkbox_layout).performClick();
        }
        dialog.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        await(() -> !texts(list(edit)).contains(title));
    }

    @Test
    public void playAndEnqueueTakeThePickedSongsInTheirOrderAndClearThePick() {
        ActivityEdit edit = editFrom("Copper Sky");
        // The long-pressed song starts ticked, so the title counts one before any row is clicked.
        assertEquals(edit.getString(R.string.select_music, 1), title(edit));

        clickRow(list(edit), "Amber Road");
        edit.findViewById(R.id.main_info_play).performClick();

        await(() -> controller.isPlaying() && "Copper Sky".equals(controller.getCurrentMusic().getTitle()));
        // Play keeps the ticking order: Copper Sky, ticked by the long press, leads and Amber Road
        // follows.
        assertEquals(List.of("Copper Sky", "Amber Road"), titles(controller.getMusicList(false)));
        // After play the pick is cleared, so the plural title shows zero.
        assertEquals(edit.getString(R.string.select_musics, 0), title(edit));
        clickRow(list(edit), "Blue Morning");
        edit.findViewById(R.id.main_info_enqueue).performClick();
        settle();
        // Enqueue appends Blue Morning to the end of the queue and leaves the current song as it
        // was.
        assertEquals(List.of("Copper Sky", "Amber Road", "Blue Morning"), titles(controller.getMusicList(false)));
        assertEquals("Copper Sky", controller.getCurrentMusic().getTitle());
        edit.findViewById(R.id.main_info_play).performClick();
        // With nothing ticked, play only shows the empty-pick toast.
        assertEquals(edit.getString(R.string.select_musics_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePickGoesToAPlaylistAndToTheFavouritesWhoseScreenTakesItOutAgain() {
        // The playlist is created before the edit screen opens, so the picker lists it.
        MusicSet road = db.createPlaylist("Road");
        ActivityEdit edit = editFrom("Blue Morning");
        clickRow(list(edit), "Amber Road");
        edit.findViewById(R.id.main_info_add).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        ActivityPlaylistSelect picker = Robolectric.buildActivity(ActivityPlaylistSelect.class, pick).setup().get();
        awaitText(picker.findViewById(R.id.recyclerview), "Road");
        clickRow(picker.findViewById(R.id.recyclerview), "Road");
        picker.findViewById(R.id.add_to_list).performClick();
        await(picker::isFinishing);
        assertEquals(List.of("Blue Morning", "Amber Road"), titles(db.getMusics(road)));
        // Robolectric does not deliver the picker's result, so it is handed to the edit screen by
        // hand; the pick count must read zero afterwards.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent());
        settle();
        assertEquals(edit.getString(R.string.select_musics, 0), title(edit));

        clickRow(list(edit), "Copper Sky");
        clickRow(list(edit), "Amber Road");
        edit.findViewById(R.id.main_info_favourite).performClick();
        await(() -> !db.getMusicsInSet(1).isEmpty());
        // Both songs land in set 1 in ticking order.
        assertEquals(List.of("Copper Sky", "Amber Road"), titles(db.getMusicsInSet(1)));

        // A second edit screen is built directly with set 1 as its extra, as the test's favourites
        // screen; there the favourite button reads Remove.
        Intent favourites = new Intent(main, ActivityEdit.class).putExtra("set", new MusicSet(1));
        ActivityEdit favourite = Robolectric.buildActivity(ActivityEdit.class, favourites).setup().get();
        awaitText(list(favourite), "Amber Road");
        assertEquals(favourite.getString(R.string.remove),
                ((TextView) favourite.findViewById(R.id.main_info_favourite_text)).getText().toString());
        clickRow(list(favourite), "Amber Road");
        favourite.findViewById(R.id.main_info_favourite).performClick();
        settle();
        // Removing asks for confirmation, and the OK button of every DialogFactory fragment
        // present is clicked.
        for (Fragment fragment : favourite.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFactory) {
                ((DialogFactory) fragment).getDialog().findViewById(R.id.dialog_button_ok).performClick();
            }
        }

        await(() -> !texts(list(favourite)).contains("Amber Road"));
        assertEquals(List.of("Copper Sky"), titles(db.getMusicsInSet(1)));
        // Taking a song out of set 1 leaves set -1 with all three songs.
        assertEquals(3, db.getMusicsInSet(-1).size());
    }

    @Test
    public void deletingThePickHidesTheSongsAndTheFilesGoOnlyWhenAskedFor() {
        // The whole of set -1 is queued first, so the test can check that deleted songs also leave
        // the play queue.
        controller.setMusicQueue(db.getMusicsInSet(-1), 0);
        ActivityEdit edit = editFrom("Amber Road");
        // Clicking the long-pressed row again unticks it, which keeps Amber Road out of both
        // deletes.
        clickRow(list(edit), "Amber Road");

        deletePicked(edit, "Blue Morning", false);
        deletePicked(edit, "Copper Sky", true);

        assertEquals(List.of("Amber Road"), titles(db.getMusicsInSet(-1)));
        assertEquals(List.of("Amber Road"), titles(controller.getMusicList(false)));
        // Only the delete with the checkbox ticked removes a file: track1.mp3 must remain while
        // track2.mp3 is gone.
        assertTrue(new File(folder.getRoot(), "Road Trip/track1.mp3").exists());
        assertFalse(new File(folder.getRoot(), "Road Trip/track2.mp3").exists());
        assertTrue(texts(list(edit)).contains("Amber Road"));
    }
}
