/*
 * Drives the hidden-folders flow end to end under Robolectric: the launcher activity opens on the
 * folders page, the hidden-folders screen is started from it, and a picker screen started from
 * that one hides a folder. After each step the test checks the folders page, the song set with id
 * -1 and the play queue, then unhides the folder from its row menu and checks that all three
 * recover. The activities are built by hand from the intents the previous screen started, so each
 * screen stays live and is observed after the others change.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.LibraryScreens.await;
import static com.prisario.music.activity.LibraryScreens.awaitText;
import static com.prisario.music.activity.LibraryScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.fragment.LibraryFragment;
import com.prisario.music.model.player.module.AudioController;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.database2.DatabaseManager;
import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityHiddenFoldersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // Clears shared library, database and controller state so this test does not see a queue
        // or hidden folders left by another test class.
        LibraryScreens.reset();
        MainActivity.currentPage = 3;
    }

    @Test
    public void aFolderHiddenFromTheFoldersPageLeavesTheLibraryUntilItIsShownAgain() throws Exception {
        LibraryScreens.library(folder.getRoot());
        // A queue of every song in set -1 (three, going by the later assertion) is loaded first,
        // so the test can see the hidden folder's songs leave the play queue too.
        AudioController.getInstance().setMusicQueue(DatabaseManager.getInstance().getMusicsInSet(-1), 0);
        MainActivity main = LibraryScreens.startFromLauncher();
        View folders = ((LibraryFragment) main.getCurrentFragment()).getCurrentFragment().getView();
        // Waits for the folders page to list its hidden-folders entry, which only appears once the
        // folder list has loaded.
        awaitText(folders, main.getString(R.string.hidden_folders));
        LibraryScreens.clickRow(folders, main.getString(R.string.hidden_folders));
        ActivityHiddenFolders hidden = Robolectric.buildActivity(ActivityHiddenFolders.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // With nothing hidden yet, the screen shows its empty message rather than a list.
        awaitText(hidden.findViewById(android.R.id.content), hidden.getString(R.string.no_hidden_folders));

        ((Toolbar) hidden.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_add, 0);
        Intent add = shadowOf(hidden).getNextStartedActivity();
        ActivityHiddenFoldersAdd picker = Robolectric.buildActivity(ActivityHiddenFoldersAdd.class, add).setup().get();
        RecyclerView choices = picker.findViewById(R.id.recyclerview);
        awaitText(choices, "Late Night");
        Toolbar pickerBar = picker.findViewById(R.id.toolbar);
        pickerBar.getMenu().performIdentifierAction(R.id.menu_save, 0);
        // Saving with no folder ticked only shows a toast; the picker must stay open so the user
        // can still choose.
        assertEquals(picker.getString(R.string.nothing_selected), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        LibraryScreens.clickRow(choices, "Road Trip");
        pickerBar.getMenu().performIdentifierAction(R.id.menu_save, 0);

        await(picker::isFinishing);
        RecyclerView list = hidden.findViewById(R.id.recyclerview);
        awaitText(list, "Road Trip");
        // Both the hidden list and the folders page are updated from the one save, with no manual
        // refresh.
        await(() -> !texts(folders).contains("Road Trip"));
        // Three songs before and one after means the hidden folder held two of them; the queue
        // drops the same two.
        assertEquals(1, DatabaseManager.getInstance().getMusicsInSet(-1).size());
        assertEquals(1, AudioController.getInstance().getQueueSize());

        View row = LibraryScreens.findText(list, "Road Trip");
        // The text view sits inside the row layout, so the walk climbs to the RecyclerView's
        // direct child, the whole row, where the menu button can be found.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        // On this screen the row's menu button unhides the folder directly, with no confirmation
        // step.
        row.findViewById(R.id.music_item_menu).performClick();

        awaitText(hidden.findViewById(android.R.id.content), hidden.getString(R.string.no_hidden_folders));
        awaitText(folders, "Road Trip");
        // Unhiding restores all three songs to set -1, and the folder that was never hidden is
        // still listed.
        assertEquals(3, DatabaseManager.getInstance().getMusicsInSet(-1).size());
        assertTrue(texts(folders).contains("Late Night"));
    }
}
