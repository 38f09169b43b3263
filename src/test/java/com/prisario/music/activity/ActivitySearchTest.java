/*
 * Robolectric tests drive the search screen against a small library that LibraryScreens builds in
 * a temporary folder. Each test types into the toolbar's SearchView, submits with the IME search
 * action and reads the RecyclerView rows back as text. Every test starts from
 * LibraryScreens.reset() and a freshly set-up activity whose list already shows "Amber Road", so
 * results from one test don't carry into the next. Playback is checked through the AudioController
 * singleton and polled with await, because queueing and starting a song finish later than the tap.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.LibraryScreens.await;
import static com.prisario.music.activity.LibraryScreens.findText;
import static com.prisario.music.activity.LibraryScreens.texts;
import static com.prisario.music.activity.LibraryScreens.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.SearchView;
import com.lb.library.KeyboardUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import app.core.skin.theme.ThemeManager;
import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class ActivitySearchTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private List<Music> songs;
    private AudioController controller;
    private ActivitySearch search;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // Reset comes before library() so the songs are added to cleared singletons rather than to
        // whatever an earlier test left behind.
        LibraryScreens.reset();
        songs = LibraryScreens.library(folder.getRoot());
        controller = AudioController.getInstance();
        // setup() takes the activity through create, start and resume, so the toolbar and list
        // views exist before they are looked up.
        search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        list = search.findViewById(R.id.recyclerview);
        // Waits for the first load to reach the list; without it a test could submit a query while
        // the initial, unfiltered results are still arriving.
        LibraryScreens.awaitText(list, "Amber Road");
    }

    /**
     * setText only fills the field; the IME_ACTION_SEARCH editor action is what submits it, and
     * settle lets the new results reach the list before the caller reads it.
     */
    private void submit(String query) {
        EditText edit = searchView().getEditText();
        edit.setText(query);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        LibraryScreens.settle();
    }

    private SearchView searchView() {
        View toolbar = search.findViewById(R.id.toolbar);
        return findSearchView(toolbar);
    }

    /**
     * Depth-first walk of the view tree that returns the first SearchView in child order, the
     * given view itself included, or null when the tree holds none.
     */
    private static SearchView findSearchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SearchView found = findSearchView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View row(String text) {
        return LibraryScreens.row(list, text);
    }

    @Test
    public void aSubmittedQueryShowsTheMatchingSongHighlightedAndATapPlaysIt() {
        // The query is upper case and padded with spaces, so a match on "Copper Sky" shows the
        // search trims and ignores case.
        submit("  COPPER ");

        // Only the tracks section remains: its header, then the one song's title, artist and
        // duration.
        assertEquals(Arrays.asList(search.getString(R.string.tracks), "Copper Sky", "Nora Vale", "3:20"),
                texts(list));
        CharSequence title = ((TextView) findText(list, "Copper Sky")).getText();
        // "  COPPER " trims to six letters, so exactly one ForegroundColorSpan is expected over
        // characters 0 to 6 of the title, in the current theme colour.
        ForegroundColorSpan[] spans = ((Spanned) title).getSpans(0, title.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, ((Spanned) title).getSpanStart(spans[0]));
        assertEquals(6, ((Spanned) title).getSpanEnd(spans[0]));
        assertEquals(ThemeManager.getInstance().getCurrentTheme().getThemeColor(), spans[0].getForegroundColor());

        // The test expects 3 songs queued even though the result showed a single row.
        row("Copper Sky").performClick();

        await(() -> controller.isPlaying() && "Copper Sky".equals(controller.getCurrentMusic().getTitle()));
        assertEquals(3, controller.getQueueSize());
        // The playing row shows its state indicator and hides the duration in its place; await is
        // needed because the row updates after playback starts.
        await(() -> row("Copper Sky").findViewById(R.id.music_item_state).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row("Copper Sky").findViewById(R.id.music_item_duration).getVisibility());
    }

    @Test
    public void typingALetterKeepsTheKeyboardOpenAndSubmittingClosesIt() {
        EditText edit = searchView().getEditText();
        InputMethodManager keyboard = (InputMethodManager) search.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown first so the assertions below test that it stays open or closes,
        // not that it was never open.
        KeyboardUtils.showSoftInput(edit, search);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        // append triggers the text watcher just as a typed key would; settle runs any work it
        // posts before the keyboard is checked.
        edit.append("c");
        LibraryScreens.settle();
        assertTrue("typing a letter closed the keyboard", shadowOf(keyboard).isSoftInputVisible());

        // Submitting "c" hides the keyboard and narrows the list: "Copper Sky" contains the letter
        // and "Amber Road" doesn't.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        LibraryScreens.settle();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertTrue(texts(list).contains("Copper Sky"));
        assertFalse(texts(list).contains("Amber Road"));
    }

    @Test
    public void artistsAndAlbumsMatchByNameAndSectionsWithoutMatchesLeave() {
        // "nora" matches no song title and no album, so both songs appear through their artist,
        // the artists header is shown and the albums header is absent.
        submit("nora");

        List<String> shown = texts(list);
        assertTrue(shown.contains("Blue Morning"));
        assertTrue(shown.contains("Copper Sky"));
        assertTrue(shown.contains(search.getString(R.string.artists)));
        assertFalse(shown.contains(search.getString(R.string.albums)));
        assertFalse(shown.contains("Amber Road"));

        // "static" matches only an album, so the albums header becomes the first row with the
        // album right below it.
        submit("static");
        shown = texts(list);
        assertEquals(search.getString(R.string.albums), shown.get(0));
        assertEquals("Static Bloom", shown.get(1));
        assertFalse(shown.contains("Amber Road"));
    }

    @Test
    public void aQueryWithoutMatchesShowsTheEmptyViewAndAClearedOneBringsTheListBack() {
        // With no match the adapter is empty and the list itself is set to GONE.
        submit("zzz");
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.GONE, list.getVisibility());

        // An empty query restores the full list and makes it visible again.
        submit("");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(texts(list).contains("Amber Road"));
    }

    @Test
    public void tappingASectionHeaderFoldsItsRowsAndAReloadKeepsItFolded() {
        // Tapping the tracks header hides its songs while rows of other sections such as "Static
        // Bloom" stay; the header's expand indicator loses its selected state.
        String tracks = search.getString(R.string.tracks);
        row(tracks).performClick();
        LibraryScreens.settle();

        assertFalse(texts(list).contains("Amber Road"));
        assertTrue(texts(list).contains("Static Bloom"));
        assertFalse(row(tracks).findViewById(R.id.music_item_expanded).isSelected());

        // A playlist change reloads the results, and the folded section must stay folded through
        // that reload.
        controller.notifyPlaylistChanged();
        LibraryScreens.settle();
        assertFalse(texts(list).contains("Amber Road"));

        // A second tap unfolds it; await covers the reload the tap starts.
        row(tracks).performClick();
        await(() -> texts(list).contains("Amber Road"));
    }

    @Test
    public void tappingAnAlbumOpensItsSongs() {
        // Tapping the album row starts ActivityAlbumMusic with the album as a MusicSet extra; the
        // started intent is read from the shadow because Robolectric does not launch it.
        submit("harbour");

        row("Harbour Lights").performClick();

        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(ActivityAlbumMusic.class.getName(), next.getComponent().getClassName());
        MusicSet set = findSet(next);
        assertEquals(-5, set.getId());
        assertEquals("Harbour Lights", set.getName());
    }

    /**
     * Scans every extra because the test doesn't rely on the key name; returns the first MusicSet
     * value found and fails the test when there is none.
     */
    private static MusicSet findSet(Intent intent) {
        for (String key : intent.getExtras().keySet()) {
            Object value = intent.getExtras().get(key);
            if (value instanceof MusicSet) {
                return (MusicSet) value;
            }
        }
        throw new AssertionError("no set in " + intent.getExtras());
    }

    @Test
    public void playNextFromASongsMenuPutsItAfterTheCurrentSong() {
        // The queue starts at index 0 with "Blue Morning" playing; await ensures it really plays
        // before the menu action.
        controller.setMusicQueue(songs, 0);
        await(() -> controller.isPlaying() && "Blue Morning".equals(controller.getCurrentMusic().getTitle()));
        submit("amber");

        // "Amber Road" is already in the queue after "Copper Sky"; play next adds another copy
        // right after the current song instead of moving it, so the queue becomes Blue Morning,
        // Amber Road, Copper Sky, Amber Road while the current song keeps playing.
        row("Amber Road").findViewById(R.id.music_item_menu).performClick();
        LibraryScreens.clickMenuItem(search.getString(R.string.play_next));
        LibraryScreens.settle();

        List<Music> after = controller.getMusicList(false);
        assertEquals("Blue Morning", controller.getCurrentMusic().getTitle());
        assertEquals(Arrays.asList("Blue Morning", "Amber Road", "Copper Sky", "Amber Road"), titles(after));
        assertTrue(controller.isPlaying());
    }
}
