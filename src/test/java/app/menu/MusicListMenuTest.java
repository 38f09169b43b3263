/*
 * Opens the main screen, turns the library pager to page 1 and follows the "more" menu into its
 * "View as" submenu to choose Grid. The test checks the rows of each menu and that the submenu
 * replaces its parent popup. It also checks which mode is marked, the stored preference and the
 * list's layout manager. The main looper is idled after each step because showing popups and
 * fragments is posted there.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.fragment.LibraryFragment;
import com.prisario.music.model.player.module.PlaybackFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.music.util.MusicPreferences;

import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class MusicListMenuTest {

    private MainActivity main;

    @Before
    public void startMainScreen() throws Exception {
        PlaybackFixture.resetSingletons();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so that any posted show has happened before the latest popup is read.
     */
    private static PopupWindow latestPopup() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Reads only the rows the ListView has laid out as children, not every adapter entry.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.popup_menu_title)).getText().toString());
        }
        return titles;
    }

    private static void click(ListView list, int position) {
        // Passes the row view, position and adapter item id, as a real tap would.
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theArtistsMoreMenuOpensViewAsAndGridSwitchesThePage() {
        ViewPager pager = main.findViewById(R.id.fragment_library_pager);
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.menu_more).performClick();
        PopupWindow menu = latestPopup();
        assertTrue(menu.isShowing());
        ListView rows = (ListView) menu.getContentView();
        assertEquals(Arrays.asList("Shuffle all", "View as", "Sort by"), titles(rows));
        // The arrow on the "View as" row marks it as opening a submenu.
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.popup_menu_arrow).getVisibility());

        click(rows, 1);
        PopupWindow viewAs = latestPopup();
        assertNotSame(menu, viewAs);
        assertFalse(menu.isShowing());
        ListView modes = (ListView) viewAs.getContentView();
        // The submenu repeats its title as the first row. List, at index 1, is the mode marked as
        // current before the change.
        assertEquals(Arrays.asList("View as", "List", "Grid"), titles(modes));
        assertTrue(modes.getChildAt(1).findViewById(R.id.popup_menu_check).isSelected());
        assertFalse(modes.getChildAt(2).findViewById(R.id.popup_menu_check).isSelected());

        click(modes, 2);

        assertFalse(viewAs.isShowing());
        // Grid is stored as 1 under set type -4, which is the type this page's view mode is kept
        // under.
        assertEquals(1, MusicPreferences.getInstance().getViewAs(-4));
        LibraryFragment library = (LibraryFragment) main.getCurrentFragment();
        RecyclerView list = library.getCurrentFragment().getView().findViewById(R.id.recyclerview);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
    }
}
