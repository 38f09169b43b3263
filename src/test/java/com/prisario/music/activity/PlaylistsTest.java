/*
 * Robolectric tests for playlists, each driven from the main screen's playlist page or the screens
 * it opens. Each test seeds playlists directly through DatabaseManager, then clicks rows, row
 * menus, toolbar menus and dialog buttons. It checks the outcome in two places: the database's
 * playlist names and song orders, and the texts the page shows. Screens opened by an intent are
 * rebuilt by hand from the intent recorded on the previous activity. Drags are done by calling the
 * list's ItemTouchHelper callback directly.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.LibraryScreens.await;
import static com.prisario.music.activity.LibraryScreens.awaitText;
import static com.prisario.music.activity.LibraryScreens.clickMenuItem;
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
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.fragment.LibraryFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.database2.DatabaseManager;
import app.dialog.BackupListDialog;
import app.dialog.DialogFactory;
import app.dialog.NewPlaylistDialog;
import app.music.backup.PlaylistBackup;
import app.music.util.MusicPreferences;
import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * The playlists: made, filled, renamed, reordered, sorted, deleted, backed up and restored from
 * the main screen's playlist page and the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PlaylistsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Main screen started from the launcher after the library is built, so it lists that library.
     */
    private MainActivity main;
    private List<Music> songs;
    /**
     * Shared database singleton; tests write to it and also read back from it to check results.
     */
    private DatabaseManager db;

    @Before
    public void setUp() throws Exception {
        LibraryScreens.reset();
        songs = LibraryScreens.library(folder.getRoot());
        db = DatabaseManager.getInstance();
        // The guide is turned off before the main screen starts, so it does not sit over the pages
        // being clicked.
        MusicPreferences.getInstance().setGuide(false);
        main = LibraryScreens.startFromLauncher();
    }

    private View openPlaylists() {
        main.findViewById(R.id.sliding_menu_playlist).performClick();
        // The main looper is advanced 300 ms so the page switch can finish before the current
        // fragment is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        settle();
        return main.getCurrentFragment().getView();
    }

    /**
     * Creates the playlist and adds the songs at the given library indexes in argument order.
     * playlist("Road", 2, 0) therefore holds "Amber Road" then "Blue Morning".
     */
    private MusicSet playlist(String name, int... songIndexes) {
        MusicSet set = db.createPlaylist(name);
        List<Music> list = new ArrayList<>();
        for (int index : songIndexes) {
            list.add(songs.get(index));
        }
        db.addMusicsToPlaylist(list, set.getId());
        return set;
    }

    /**
     * Names in the order the database returns them, which the sorting and reordering tests compare
     * against.
     */
    private List<String> playlistNames() {
        List<String> names = new ArrayList<>();
        for (MusicSet set : db.getPlaylists(false)) {
            names.add(set.getName());
        }
        return names;
    }

    /**
     * Looks a playlist up by name, so a test can follow it after a rename or restore without
     * keeping its id.
     */
    private MusicSet named(String name) {
        for (MusicSet set : db.getPlaylists(false)) {
            if (name.equals(set.getName())) {
                return set;
            }
        }
        throw new AssertionError("no playlist " + name);
    }

    /**
     * Settles first so a just-clicked dialog has been shown, then takes the first fragment of the
     * type whose dialog is showing.
     */
    @SuppressWarnings("unchecked")
    private static <T extends DialogFragment> T shownDialog(FragmentActivity activity, Class<T> type) {
        settle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return (T) fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " is shown");
    }

    /**
     * Asserts that the last click started the expected activity, then builds and sets up that
     * activity with the same intent. This is how the extras, such as the playlist to show, reach
     * it.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T opened = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return opened;
    }

    /**
     * Climbs from the matching text to the row view that is a direct child of a RecyclerView, then
     * clicks that row's menu button.
     */
    private static void rowMenu(View list, String row) {
        View view = LibraryScreens.findText(list, row);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.findViewById(R.id.music_item_menu).performClick();
    }

    /**
     * Drags the row showing the text onto the row showing the other, the way ItemTouchHelper
     * moves a dragged row and then drops it.
     */
    private static void drag(RecyclerView list, String from, String onto) {
        // The callback is read from the ItemTouchHelper's private mCallback field, found among the
        // list's item decorations.
        ItemTouchHelper.Callback callback = null;
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                callback = ReflectionHelpers.getField(list.getItemDecorationAt(i), "mCallback");
            }
        }
        RecyclerView.ViewHolder dragged = holder(list, from);
        // Non-zero movement flags show that this row may be dragged at all.
        assertTrue(callback.getMovementFlags(list, dragged) != 0);
        // onMove moves the row, as during a drag; clearView ends the drag, which is the point
        // where a drop gets saved.
        callback.onMove(list, dragged, holder(list, onto));
        callback.clearView(list, dragged);
        settle();
    }

    /**
     * The ViewHolder of the list's direct child that contains the text.
     */
    private static RecyclerView.ViewHolder holder(RecyclerView list, String text) {
        View view = LibraryScreens.findText(list, text);
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return list.getChildViewHolder(view);
    }

    private void openMoreMenu() {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_more).getActionView().performClick();
    }

    @Test
    public void aNewListRefusesAnEmptyOrTakenNameThenOpensUnderTheGivenName() {
        playlist("Road");
        View page = openPlaylists();
        page.findViewById(R.id.main_playlist_add).performClick();
        NewPlaylistDialog dialog = shownDialog(main, NewPlaylistDialog.class);
        EditText name = dialog.getDialog().findViewById(R.id.new_playlist_edittext);
        View ok = dialog.getDialog().findViewById(R.id.dialog_button_ok);
        // The name box is pre-filled with the new-list string plus " 1".
        assertEquals(main.getString(R.string.new_list) + " 1", name.getText().toString());

        // An empty name and then a taken name each give a toast. The dialog stays open and no
        // playlist is created.
        name.setText("");
        ok.performClick();
        assertEquals(main.getString(R.string.equalizer_edit_input_error), ShadowToast.getTextOfLatestToast());
        name.setText("Road");
        ok.performClick();
        assertEquals(main.getString(R.string.name_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(List.of("Road"), playlistNames());

        name.setText("Drive");
        ok.performClick();
        // 200 ms of looper time lets the dialog's close and the follow-up screen start happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals(List.of("Road", "Drive"), playlistNames());
        awaitText(page, "Drive");
        // Creating the list opens its song screen straight away, titled with the new name.
        ActivityFolderMusic opened = next(main, ActivityFolderMusic.class);
        assertEquals("Drive", ((Toolbar) opened.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void aSongsMenuAddsItToTheListsPickedIncludingOneMadeInThePicker() {
        MusicSet road = playlist("Road", 0);
        View songsPage = ((LibraryFragment) main.getCurrentFragment())
                .getCurrentFragment().getView();
        awaitText(songsPage, "Amber Road");
        rowMenu(songsPage, "Amber Road");
        clickMenuItem(main.getString(R.string.add_to_list));
        // Adding to a list opens the picker screen rather than a dialog.
        ActivityPlaylistSelect picker = next(main, ActivityPlaylistSelect.class);
        RecyclerView list = picker.findViewById(R.id.recyclerview);
        awaitText(list, "Road");

        clickRow(list, "Road");
        // Creating a list inside the picker adds it as a choice. The checks below expect it to be
        // picked along with "Road".
        clickRow(list, main.getString(R.string.create_playlist));
        NewPlaylistDialog dialog = shownDialog(picker, NewPlaylistDialog.class);
        ((EditText) dialog.getDialog().findViewById(R.id.new_playlist_edittext)).setText("Drive");
        dialog.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        settle();
        picker.findViewById(R.id.add_to_list).performClick();

        await(picker::isFinishing);
        // The song is appended after the list's existing song, and the new list holds only this
        // song.
        assertEquals(List.of("Blue Morning", "Amber Road"), titles(db.getMusics(road)));
        assertEquals(List.of("Amber Road"), titles(db.getMusics(named("Drive"))));
        assertEquals(main.getString(R.string.succeed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void songsPickedInsideAnEmptyListAreAddedAndShownThere() {
        playlist("Road");
        View page = openPlaylists();
        awaitText(page, "Road");
        clickRow(page, "Road");
        ActivityFolderMusic screen = next(main, ActivityFolderMusic.class);
        // The empty list's button opens the song picker for that list.
        screen.findViewById(R.id.empty_button).performClick();
        ActivityMusicSelect select = next(screen, ActivityMusicSelect.class);
        RecyclerView choices = select.findViewById(R.id.recyclerview);
        awaitText(choices, "Copper Sky");

        clickRow(choices, "Copper Sky");
        clickRow(choices, "Amber Road");
        ((Toolbar) select.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_save, 0);

        await(select::isFinishing);
        // Picked songs are stored in the order they were tapped, not library order.
        assertEquals(List.of("Copper Sky", "Amber Road"), titles(db.getMusics(named("Road"))));
        View shown = screen.findViewById(R.id.main_fragment_container);
        awaitText(shown, "Amber Road");
        assertTrue(texts(shown).contains("Copper Sky"));
        assertFalse(texts(shown).contains("Blue Morning"));
    }

    @Test
    public void aRenamedListKeepsItsSongsUnderTheNewName() {
        MusicSet road = playlist("Road", 1);
        View page = openPlaylists();
        awaitText(page, "Road");
        rowMenu(page, "Road");
        clickMenuItem(main.getString(R.string.list_rename));
        NewPlaylistDialog dialog = shownDialog(main, NewPlaylistDialog.class);
        EditText name = dialog.getDialog().findViewById(R.id.new_playlist_edittext);
        assertEquals("Road", name.getText().toString());

        name.setText("Coast");
        dialog.getDialog().findViewById(R.id.dialog_button_ok).performClick();

        // The page must show the new name and no longer the old one.
        await(() -> texts(page).contains("Coast") && !texts(page).contains("Road"));
        assertEquals(List.of("Coast"), playlistNames());
        assertEquals(List.of("Copper Sky"), titles(db.getMusics(named("Coast"))));
        // A rename keeps the same playlist id, so its songs stay attached.
        assertEquals(road.getId(), named("Coast").getId());
    }

    @Test
    public void aListDeletedFromItsMenuLeavesThePageAndItsSongsStay() {
        playlist("Road", 0, 1);
        playlist("Coast", 2);
        View page = openPlaylists();
        awaitText(page, "Road");
        rowMenu(page, "Road");
        clickMenuItem(main.getString(R.string.list_delete));

        shownDialog(main, DialogFactory.class).getDialog().findViewById(R.id.dialog_button_ok).performClick();

        await(() -> !texts(page).contains("Road"));
        assertTrue(texts(page).contains("Coast"));
        assertEquals(List.of("Coast"), playlistNames());
        // Deleting a list removes only the list; all three library songs still appear in set -1.
        assertEquals(3, db.getMusicsInSet(-1).size());
    }

    @Test
    public void aSongDraggedInsideAListKeepsItsNewPlace() {
        MusicSet road = playlist("Road", 0, 1, 2);
        View page = openPlaylists();
        awaitText(page, "Road");
        clickRow(page, "Road");
        ActivityFolderMusic screen = next(main, ActivityFolderMusic.class);
        RecyclerView list = screen.findViewById(R.id.main_fragment_container).findViewById(R.id.recyclerview);
        awaitText(list, "Amber Road");

        drag(list, "Amber Road", "Copper Sky");

        // Dropping "Amber Road" onto "Copper Sky" swaps them, and the new order is written to the
        // database.
        await(() -> titles(db.getMusics(road)).equals(List.of("Blue Morning", "Amber Road", "Copper Sky")));
    }

    @Test
    public void theEditScreenReordersListsAndDeletesThePickedOnes() {
        playlist("Road", 0);
        playlist("Coast", 1);
        playlist("Hills", 2);
        View page = openPlaylists();
        awaitText(page, "Hills");
        openMoreMenu();
        clickMenuItem(main.getString(R.string.select));
        ActivityPlaylistEdit edit = next(main, ActivityPlaylistEdit.class);
        RecyclerView list = edit.findViewById(R.id.recyclerview);
        awaitText(list, "Hills");

        drag(list, "Hills", "Coast");
        // Dragging lists on the edit screen changes the stored list order straight away.
        await(() -> playlistNames().equals(List.of("Road", "Hills", "Coast")));
        // Clicking a row marks that list for deletion before the delete button is pressed.
        clickRow(list, "Road");
        edit.findViewById(R.id.playlist_delete).performClick();
        settle();
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The confirm button is looked for both as written and in upper case, since the dialog may
        // show its button text in capitals.
        View ok = LibraryScreens.findText(confirm, main.getString(R.string.ok));
        (ok != null ? ok : LibraryScreens.findText(confirm, main.getString(R.string.ok).toUpperCase())).performClick();

        await(() -> playlistNames().equals(List.of("Hills", "Coast")));
        await(() -> !texts(list).contains("Road") && !texts(page).contains("Road"));
        List<String> shown = texts(page);
        // The main page keeps the reordered sequence after the deletion.
        assertTrue(shown.indexOf("Hills") < shown.indexOf("Coast"));
    }
    @Test
    public void theListsAndTheSongsOfAListFollowTheSortChosenInTheirMenus() {
        MusicSet road = playlist("Road", 0, 1, 2);
        playlist("Coast");
        playlist("Hills");
        View page = openPlaylists();
        awaitText(page, "Hills");
        openMoreMenu();
        clickMenuItem(main.getString(R.string.sort_by));
        clickMenuItem(main.getString(R.string.sort_title_reverse));

        // Reverse title order sorts the lists Z to A; on the page the favourites entry stays above
        // them.
        await(() -> playlistNames().equals(List.of("Road", "Hills", "Coast")));
        await(() -> order(page, main.getString(R.string.my_favorite), "Road", "Hills", "Coast"));

        clickRow(page, "Road");
        ActivityFolderMusic screen = next(main, ActivityFolderMusic.class);
        View list = screen.findViewById(R.id.main_fragment_container);
        awaitText(list, "Amber Road");
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_more).getActionView().performClick();
        clickMenuItem(main.getString(R.string.sort_by));
        clickMenuItem(main.getString(R.string.sort_title_reverse));

        // Sorting inside a list also rewrites the stored song order, not only the display.
        await(() -> titles(db.getMusics(road)).equals(List.of("Copper Sky", "Blue Morning", "Amber Road")));
        await(() -> order(list, "Copper Sky", "Blue Morning", "Amber Road"));
    }

    /**
     * True only if every text is shown, in this order, at strictly rising positions. A missing
     * text gives index -1, which is never above last. For shown [A, B, C], order(A, C) passes with
     * indexes 0 then 2, while order(C, A) fails because 0 is not above 2.
     */
    private static boolean order(View list, String... texts) {
        List<String> shown = texts(list);
        int last = -1;
        for (String text : texts) {
            int index = shown.indexOf(text);
            if (index <= last) {
                return false;
            }
            last = index;
        }
        return true;
    }

    @Test
    public void aRestoredBackupBringsBackTheListsAndFavouritesAsTheyWere() {
        // Road holds Amber Road then Blue Morning; toggling Copper Sky's favourite is expected to
        // put it in set 1.
        playlist("Road", 2, 0);
        AudioController.getInstance().toggleFavorite(songs.get(1));
        // Backups from earlier runs may remain, so the count is taken first and exactly one more
        // is expected.
        int backupsBefore = PlaylistBackup.listBackupFiles().size();
        View page = openPlaylists();
        awaitText(page, "Road");
        openMoreMenu();
        clickMenuItem(main.getString(R.string.list_backup));
        await(() -> main.getString(R.string.list_backup_succeed).equals(ShadowToast.getTextOfLatestToast()));
        // The list is deleted and the favourite toggled back, so that only a restore can bring
        // them back.
        db.deletePlaylist(named("Road"));
        AudioController.getInstance().toggleFavorite(songs.get(1));
        assertTrue(db.getMusicsInSet(1).isEmpty());

        openMoreMenu();
        clickMenuItem(main.getString(R.string.list_recovery));
        BackupListDialog dialog = shownDialog(main, BackupListDialog.class);
        ListView backups = dialog.getDialog().findViewById(R.id.music_add_listview);
        assertEquals(backupsBefore + 1, backups.getAdapter().getCount());
        // Clicks the name in the first backup row, built straight from the adapter.
        backups.getAdapter().getView(0, null, backups).findViewById(R.id.name).performClick();

        await(() -> main.getString(R.string.list_recovery_succeed).equals(ShadowToast.getTextOfLatestToast()));
        // The restored list keeps its original song order, and Copper Sky is back in set 1.
        assertEquals(List.of("Amber Road", "Blue Morning"), titles(db.getMusics(named("Road"))));
        assertEquals(List.of("Copper Sky"), titles(db.getMusicsInSet(1)));
        awaitText(page, "Road");
    }
}
