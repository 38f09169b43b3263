/*
 * Drives the launcher screen through Robolectric against a library of three songs built under a
 * temporary folder, then checks what the user sees and what the shared AudioController,
 * DatabaseManager and MusicPreferences hold afterwards. Every test starts from setUp, which calls
 * LibraryScreens.reset, builds the library and launches the main screen, in that order. Helpers
 * then click tabs, sidebar entries, toolbar menus and rows. They call LibraryScreens.settle or
 * await so queued UI and background work has run before anything is read. The controller and
 * database are reached through getInstance, so a queue or set changed in one step is still there
 * for the next step of the same test.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.LibraryScreens.await;
import static com.prisario.music.activity.LibraryScreens.awaitText;
import static com.prisario.music.activity.LibraryScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.music.activity.fragment.ControlFragment;
import com.prisario.music.activity.fragment.GuideFragment;
import com.prisario.music.activity.fragment.LibraryFragment;
import com.prisario.music.activity.fragment.MusicSetFragment2;
import com.prisario.music.activity.fragment.PlaylistFragment;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.navigationbar.NavigationItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.adapter.ThemeAdapter;
import app.core.skin.theme.ThemeManager;
import app.database2.DatabaseManager;
import app.dialog.DialogFactory;
import app.music.util.MusicPreferences;
import app.player.mode.PlayMode;
import app.player.mode.PlayModes;
import app.theme.PictureColorTheme;
import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A fresh folder per test holds the song files; the delete test later checks that a file under
     * it still exists.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The launched main screen, built anew in setUp for each test.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Order matters: reset first, then the library under this test's folder, then the launch,
        // so the screen reads this test's library.
        LibraryScreens.reset();
        LibraryScreens.library(folder.getRoot());
        main = LibraryScreens.startFromLauncher();
    }

    /**
     * Valid only while the library is the main screen's fragment; after openPlaylists this cast
     * would fail.
     */
    private LibraryFragment library() {
        return (LibraryFragment) main.getCurrentFragment();
    }

    private View currentPage() {
        // The view of the tab page the library shows now, where rows are searched for and clicked.
        return library().getCurrentFragment().getView();
    }

    private List<NavigationItem> tabs() {
        ViewGroup navigation = main.findViewById(R.id.bottom_navigation);
        List<NavigationItem> items = new ArrayList<>();
        for (int i = 0; i < navigation.getChildCount(); i++) {
            // Only NavigationItem children count, so position 0 is the first tab even if the bar
            // holds other views.
            if (navigation.getChildAt(i) instanceof NavigationItem) {
                items.add((NavigationItem) navigation.getChildAt(i));
            }
        }
        return items;
    }

    private void selectTab(int position) {
        tabs().get(position).performClick();
        // Settling after the click lets the page switch finish before callers read
        // library().getCurrentFragment().
        LibraryScreens.settle();
    }

    private void openPlaylists() {
        main.findViewById(R.id.sliding_menu_playlist).performClick();
        // Advances the main looper's clock by 300 ms so work the click posted with a delay runs,
        // then settles whatever that work queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        LibraryScreens.settle();
    }

    private String toolbarTitle() {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString();
    }

    /**
     * The more entry is clicked through its action view; LibraryScreens.clickMenuItem then picks
     * entries from the menu it opens.
     */
    private void openMoreMenu() {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_more).getActionView().performClick();
    }

    private View shownControlPage() {
        ViewPager pager = main.findViewById(R.id.main_control_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A ViewPager lays its pages side by side, so the shown page is the child whose left
            // edge equals the pager's horizontal scroll; at scrollX 0 it is the child at left 0.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        // Reached when no child lines up with the scroll, for example mid-swipe.
        throw new AssertionError("no control page is shown");
    }

    private void playFromSongsList(String title) {
        // Waits for the row before clicking, then blocks until the controller plays exactly that
        // title, so callers can read the mini player straight after.
        awaitText(currentPage(), title);
        LibraryScreens.clickRow(currentPage(), title);
        AudioController controller = AudioController.getInstance();
        await(() -> controller.isPlaying() && title.equals(controller.getCurrentMusic().getTitle()));
    }

    @Test
    public void eachTabListsItsSets() {
        String[] shown = {"Nora Vale", "Harbour Lights", "Road Trip", "Jazz"};
        int[] setIds = {-4, -5, -6, -8};
        // Tab 0 is the songs page; tabs 1 to 4 index both arrays with tab - 1, so tab 2 expects
        // set id -5 and a row for Harbour Lights.
        for (int tab = 1; tab <= 4; tab++) {
            selectTab(tab);
            MusicSetFragment2 page = (MusicSetFragment2) library().getCurrentFragment();
            assertEquals(setIds[tab - 1], page.setId);
            awaitText(page.getView(), shown[tab - 1]);
        }
    }

    @Test
    public void theShuffleRowAtopTheArtistsAlbumsAndGenresShufflesAllSongs() {
        AudioController controller = AudioController.getInstance();
        int[] tabs = {1, 2, 4};
        int[] headers = {R.string.artists, R.string.albums, R.string.genres};
        for (int i = 0; i < tabs.length; i++) {
            // Each pass starts from the same mode set here, so every tab's tap is checked from
            // equal state.
            controller.setAudioMode(PlayMode.create(1, 2));
            selectTab(tabs[i]);
            awaitText(currentPage(), main.getString(headers[i]));

            // The header row is found by the tab's own header text, for example the albums string
            // on tab 2.
            LibraryScreens.clickRow(currentPage(), main.getString(headers[i]));

            await(() -> controller.isPlaying() && controller.getAudioMode().isShuffle());
            // Three is the whole library, so the row shuffled every song, not one set.
            assertEquals(3, controller.getQueueSize());
        }
    }

    @Test
    public void eachTabsSetOpensAScreenOfOnlyItsSongsAndATapPlaysThemAsTheQueue() throws Exception {
        String[] sets = {"Nora Vale", "Harbour Lights", "Road Trip", "Jazz"};
        AudioController controller = AudioController.getInstance();
        for (int tab = 1; tab <= 4; tab++) {
            selectTab(tab);
            awaitText(currentPage(), sets[tab - 1]);
            LibraryScreens.clickRow(currentPage(), sets[tab - 1]);
            // Tapping a set starts another activity; its class is read from the intent and built
            // by Robolectric with that same intent.
            Intent started = shadowOf(main).getNextStartedActivity();
            View screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Activity.class), started).setup().get()
                    .findViewById(R.id.main_fragment_container);
            // Each of the four sets holds Blue Morning and Copper Sky but not Amber Road, so the
            // same checks hold on every pass.
            awaitText(screen, "Copper Sky");
            assertTrue(texts(screen).contains("Blue Morning"));
            assertFalse(texts(screen).contains("Amber Road"));

            LibraryScreens.clickRow(screen, "Copper Sky");

            await(() -> controller.isPlaying() && "Copper Sky".equals(controller.getCurrentMusic().getTitle()));
            // The queue is the set's two songs with Blue Morning first, so the tap on Copper Sky
            // played the second of them.
            assertEquals(2, controller.getQueueSize());
            assertEquals("Blue Morning", controller.getMusicList(false).get(0).getTitle());
            // Puts set -1, the full song list, back as the queue from position 0, so the next pass
            // does not start with this set already queued.
            controller.setMusicQueue(DatabaseManager.getInstance().getMusicsInSet(-1), 0);
        }
    }

    @Test
    public void theShownTabIsLitAtStartAndTakesTheColourOfASkinChosenLater() {
        NavigationItem first = tabs().get(0);
        assertTrue(first.isSelected());
        // The lit tab carries the starting skin's text colour.
        assertEquals(0xFFFFC52E, first.getTextView().getCurrentTextColor());

        main.findViewById(R.id.sliding_menu_theme).performClick();
        ActivityTheme skins = Robolectric.buildActivity(ActivityTheme.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ThemeAdapter adapter = (ThemeAdapter) ((RecyclerView) skins.findViewById(R.id.recycler_view)).getAdapter();
        // The adapter fills after the screen is built; waiting for a first item keeps the loop
        // from running over an empty list.
        await(() -> adapter.getItemCount() > 0);
        for (PictureColorTheme skin : adapter.getThemes()) {
            // Only the skin with id 17 is applied, and the await below checks that it became
            // current.
            if (skin.getId() == 17) {
                skins.applyThemeInBackground(skin);
            }
        }
        await(() -> ((PictureColorTheme) ThemeManager.getInstance().getCurrentTheme()).getId() == 17);
        skins.finish();

        // With no tab change in between, the first tab stays selected and its text takes the new
        // skin's colour.
        assertTrue(first.isSelected());
        assertEquals(0xFF81DD90, first.getTextView().getCurrentTextColor());
    }

    @Test
    public void theSidebarOpensThePlaylistsWithTheFavourites() {
        openPlaylists();

        assertTrue(main.getCurrentFragment() instanceof PlaylistFragment);
        awaitText(main.getCurrentFragment().getView(), main.getString(R.string.my_favorite));
        assertEquals(main.getString(R.string.playlist), toolbarTitle());
        // The playlists replace the library, so its bottom tabs are hidden.
        assertEquals(View.GONE, main.findViewById(R.id.bottom_navigation).getVisibility());
    }

    @Test
    public void theSidebarsPlayModeEntryStepsThroughTheFourModesShowingEach() {
        TextView modeText = main.findViewById(R.id.sliding_menu_mode_text);
        Set<String> shown = new HashSet<>();
        // Four clicks, each checked against the title of the mode the controller then holds; four
        // distinct texts in the set show that each click reached a different mode.
        for (int i = 0; i < 4; i++) {
            main.findViewById(R.id.sliding_menu_mode).performClick();
            LibraryScreens.settle();
            PlayMode mode = AudioController.getInstance().getAudioMode();
            assertEquals(main.getString(PlayModes.getModeTitle(null, mode)), modeText.getText().toString());
            shown.add(modeText.getText().toString());
        }
        assertEquals(4, shown.size());
    }

    @Test
    public void theFirstVisitToThePlaylistsShowsTheGuideOnceAndItsButtonClosesIt() {
        openPlaylists();
        Fragment guide = main.getSupportFragmentManager().findFragmentById(R.id.main_guide_container);
        assertTrue(guide instanceof GuideFragment);

        guide.getView().findViewById(R.id.gide_button).performClick();
        LibraryScreens.settle();

        // The button removes the guide fragment but leaves the playlists shown.
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.main_guide_container));
        assertTrue(main.getCurrentFragment() instanceof PlaylistFragment);
        // Leaving for the library and coming back checks that the guide does not come back on a
        // second visit.
        main.findViewById(R.id.sliding_menu_library).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        openPlaylists();
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.main_guide_container));
    }

    @Test
    public void backFromThePlaylistsReturnsToTheLibraryOnItsLastTab() {
        selectTab(2);
        openPlaylists();
        // The first back press leaves the playlists on screen, as the assertion shows; on this
        // first visit the guide is up as well.
        main.onBackPressed();
        LibraryScreens.settle();
        assertTrue(main.getCurrentFragment() instanceof PlaylistFragment);

        main.onBackPressed();
        LibraryScreens.settle();

        // The second press returns to the library instead of finishing, with its title and tabs
        // back and the albums tab picked before still shown, seen by Harbour Lights.
        assertFalse(main.isFinishing());
        assertTrue(main.getCurrentFragment() instanceof LibraryFragment);
        assertEquals(main.getString(R.string.bottom_menu_library), toolbarTitle());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_navigation).getVisibility());
        awaitText(currentPage(), "Harbour Lights");
    }

    @Test
    public void tappingASongPlaysItAndTheMiniPlayerShowsIt() {
        playFromSongsList("Copper Sky");

        ControlFragment control = (ControlFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.main_control_container);
        // The control pager may hold several pages; only the one scrolled into view is checked for
        // the title.
        await(() -> texts(shownControlPage()).contains("Copper Sky"));
        // A selected play/pause view marks the playing state.
        await(() -> control.getView().findViewById(R.id.main_play_pause).isSelected());
    }

    @Test
    public void theMiniPlayerOpensTheNowPlayingScreenOfTheSong() {
        playFromSongsList("Amber Road");
        await(() -> texts(shownControlPage()).contains("Amber Road"));

        // Clicking the shown mini player page starts the now-playing activity.
        shownControlPage().performClick();

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MusicPlayActivity.class.getName(), started.getComponent().getClassName());
        // Built from that intent, the screen titles its toolbar with the playing song.
        MusicPlayActivity play = Robolectric.buildActivity(MusicPlayActivity.class, started).setup().get();
        assertEquals("Amber Road", ((Toolbar) play.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void aQuickDoubleTapOnTheMiniPlayerOpensTheNowPlayingScreenOnce() throws Exception {
        playFromSongsList("Blue Morning");
        // The first click starts the now-playing screen; getNextStartedActivity takes that intent
        // off the list.
        shownControlPage().performClick();
        assertEquals(MusicPlayActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Real time passes here so the next two clicks are judged apart from the first one.
        Thread.sleep(1100);

        shownControlPage().performClick();
        shownControlPage().performClick();

        assertEquals(MusicPlayActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Two clicks in a row start exactly one more activity: the second click is ignored.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theSongsMenuSortChoiceReordersTheSongs() {
        awaitText(currentPage(), "Copper Sky");
        // The songs start in ascending title order.
        assertTrue(order(currentPage(), "Amber Road", "Blue Morning", "Copper Sky"));

        openMoreMenu();
        // Two menu picks: the sort submenu, then reverse title.
        LibraryScreens.clickMenuItem(main.getString(R.string.sort_by));
        LibraryScreens.clickMenuItem(main.getString(R.string.sort_title_reverse));

        // Awaited, since the list reorders after the pick rather than during the click.
        await(() -> order(currentPage(), "Copper Sky", "Blue Morning", "Amber Road"));
    }

    @Test
    public void theAlbumsMenuSortChoiceReordersTheAlbums() {
        selectTab(2);
        awaitText(currentPage(), "Static Bloom");
        assertTrue(order(currentPage(), "Harbour Lights", "Static Bloom"));

        openMoreMenu();
        LibraryScreens.clickMenuItem(main.getString(R.string.sort_by));
        LibraryScreens.clickMenuItem(main.getString(R.string.sort_title_reverse));

        await(() -> order(currentPage(), "Static Bloom", "Harbour Lights"));
    }

    @Test
    public void theAlbumsMenuViewAsGridShowsTheAlbumsInAGrid() {
        selectTab(2);
        awaitText(currentPage(), "Harbour Lights");

        openMoreMenu();
        LibraryScreens.clickMenuItem(main.getString(R.string.view_as));
        LibraryScreens.clickMenuItem(main.getString(R.string.view_as_grid));

        RecyclerView list = currentPage().findViewById(R.id.recyclerview);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        // The choice is saved under -5, the albums page's set id as eachTabListsItsSets shows.
        assertEquals(1, MusicPreferences.getInstance().getViewAs(-5));
        awaitText(currentPage(), "Static Bloom");
    }

    @Test
    public void deletingASongFromItsRowMenuTakesItOffTheListAndKeepsTheFile() {
        awaitText(currentPage(), "Blue Morning");
        View row = LibraryScreens.findText(currentPage(), "Blue Morning");
        // Walks up from the title text to the row's root, the direct child of the RecyclerView, so
        // the menu button of that row is found.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.music_item_menu).performClick();
        LibraryScreens.clickMenuItem(main.getString(R.string.delete));
        LibraryScreens.settle();
        DialogFactory dialog = null;
        // Keeps the last DialogFactory among the fragments; if there is none, dialog stays null
        // and the next line throws.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFactory) {
                dialog = (DialogFactory) fragment;
            }
        }
        assertEquals(main.getString(R.string.delete_file_tip, "Blue Morning"),
                ((TextView) dialog.getDialog().findViewById(R.id.dialog_message)).getText().toString());
        // The checkbox starts unselected and is left that way.
        assertFalse(dialog.getCheckBox().isSelected());

        dialog.getDialog().findViewById(R.id.dialog_button_ok).performClick();

        await(() -> !texts(currentPage()).contains("Blue Morning"));
        assertTrue(texts(currentPage()).containsAll(List.of("Amber Road", "Copper Sky")));
        // Set -1 now holds two of the three songs.
        assertEquals(2, DatabaseManager.getInstance().getMusicsInSet(-1).size());
        // With the box left unselected, the file track1.mp3 under Road Trip is still on disk.
        assertTrue(new File(folder.getRoot(), "Road Trip/track1.mp3").exists());
    }

    /**
     * True when each title appears after the one before it in the shown texts; with shown [Amber
     * Road, Blue Morning, Copper Sky], asking for Copper Sky, Blue Morning gives index 2, then 1,
     * which is not above 2, so false.
     */
    private static boolean order(View list, String... titles) {
        List<String> shown = texts(list);
        int last = -1;
        for (String title : titles) {
            int index = shown.indexOf(title);
            // A missing title has index -1, never above last, so it fails; a repeated title gives
            // an equal index and fails too.
            if (index <= last) {
                return false;
            }
            last = index;
        }
        return true;
    }
}
