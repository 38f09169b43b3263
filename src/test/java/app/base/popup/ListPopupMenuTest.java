/*
 * Tests, under Robolectric, a popup list menu and a dialog menu that share one set of rows and
 * report the tapped row back to the subclass. Both test subclasses build the same four rows in
 * createMenuItems, keep that list in items and record each tap in clicked, so a test can compare
 * the tapped item by identity. Setup creates an activity whose only content is a small anchor view
 * in the bottom-right corner. Each test shows a menu against that anchor, idles the main looper so
 * the window is laid out, inspects the row views, then taps a row.
 */
package app.base.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class ListPopupMenuTest {

    /**
     * The order is fixed because tests index rows 0 to 3: a header, a check item that starts
     * checked, a submenu row, and a row with id 0 whose title comes from the extra string rather
     * than a resource and which alone has an icon.
     */
    private static List<MenuItem2> rows(String extra) {
        MenuItem2 header = MenuItem2.createHeader(R.string.view_as);
        MenuItem2 option = MenuItem2.checkItem(R.string.view_as_grid, true);
        MenuItem2 more = MenuItem2.createSubmenu(R.string.sort_by);
        MenuItem2 named = MenuItem2.create(0);
        named.setTitle(extra);
        named.setIcon(R.drawable.vector_menu_more);
        return new ArrayList<>(Arrays.asList(header, option, more, named));
    }

    /**
     * onMenuItemClick records the item and then dismisses, so the first test can check both the
     * callback and that the popup window has closed.
     */
    static class TestMenu extends ListPopupMenu<Activity> {
        private final String extra;
        List<MenuItem2> items;
        final List<MenuItem2> clicked = new ArrayList<>();

        /**
         * extra becomes the title of the last row; the placement test passes a long title to widen
         * the menu.
         */
        TestMenu(Activity activity, String extra) {
            super(activity, false);
            this.extra = extra;
        }

        @Override
        protected List<MenuItem2> createMenuItems() {
            items = rows(extra);
            return items;
        }

        @Override
        protected void onMenuItemClick(MenuItem2 menuItem) {
            clicked.add(menuItem);
            dismiss();
        }
    }

    /**
     * Unlike TestMenu, a tap here is only recorded and the dialog is not dismissed, so the sheet
     * test checks the callback alone.
     */
    static class TestSheet extends MenuDialog<Activity> {
        List<MenuItem2> items;
        final List<MenuItem2> clicked = new ArrayList<>();

        TestSheet(Activity activity) {
            super(activity, true);
        }

        @Override
        protected List<MenuItem2> createMenuItems() {
            items = rows("Rename");
            return items;
        }

        @Override
        protected void onMenuItemClick(MenuItem2 menuItem) {
            clicked.add(menuItem);
        }
    }

    private Activity activity;
    private View anchor;

    /**
     * Placing the anchor in the bottom-right corner leaves no room below or to its right, which
     * the placement test depends on; idling lets the layout pass give the anchor its size and
     * screen position.
     */
    @Before
    public void showAnchorAtTheBottomRight() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        anchor = new View(activity);
        content.addView(anchor, new FrameLayout.LayoutParams(48, 48, Gravity.BOTTOM | Gravity.RIGHT));
        activity.setContentView(content);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Both helpers look a view up by id inside one row view; a row without that id makes the test
     * fail with a NullPointerException rather than a wrong value.
     */
    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.popup_menu_title)).getText().toString();
    }

    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void showBuildsTheRowsFromTheSubclassAndHandsTheTappedItemBack() {
        TestMenu menu = new TestMenu(activity, "Rename");

        // Idling after show lets the ListView lay out its children; getChildCount only counts row
        // views that have been laid out, here all 4.
        menu.show(anchor);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(menu.popupWindow.isShowing());
        ListView list = (ListView) menu.popupWindow.getContentView();
        assertEquals(4, list.getChildCount());
        assertEquals(Arrays.asList("View as", "Grid", "Sort by", "Rename"), Arrays.asList(title(list.getChildAt(0)),
                title(list.getChildAt(1)), title(list.getChildAt(2)), title(list.getChildAt(3))));
        // Rows differ only in which parts show: the header title takes the theme's secondary text
        // colour and hides the check, only the check item shows a selected check, only the submenu
        // shows the arrow, and only the last row shows its icon.
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        View header = list.getChildAt(0);
        assertEquals(theme.getSecondaryTextColor(), ((TextView) header.findViewById(R.id.popup_menu_title)).getCurrentTextColor());
        assertEquals(View.GONE, visibility(header, R.id.popup_menu_check));
        assertEquals(View.VISIBLE, visibility(list.getChildAt(1), R.id.popup_menu_check));
        assertTrue(list.getChildAt(1).findViewById(R.id.popup_menu_check).isSelected());
        assertEquals(View.VISIBLE, visibility(list.getChildAt(2), R.id.popup_menu_arrow));
        assertEquals(View.GONE, visibility(list.getChildAt(1), R.id.popup_menu_arrow));
        assertEquals(View.VISIBLE, visibility(list.getChildAt(3), R.id.popup_menu_icon));
        assertEquals(View.GONE, visibility(list.getChildAt(2), R.id.popup_menu_icon));

        // The click passes the row's position and the adapter's id for it, as a real tap would.
        list.performItemClick(list.getChildAt(3), 3, list.getAdapter().getItemId(3));

        assertEquals(1, menu.clicked.size());
        assertSame(menu.items.get(3), menu.clicked.get(0));
        assertFalse(menu.popupWindow.isShowing());
    }

    /**
     * initMenu builds the rows without showing anything, and getLocation returns the top-left
     * corner. The right edge is aligned with the anchor's right edge: for a 48-pixel anchor whose
     * left edge is at 432, right edge 480, a 300-pixel-wide menu gets x 180. The top must lie
     * above the anchor, and the whole list must fit on screen.
     */
    @Test
    public void aMenuAtTheBottomRightCornerStaysOnTheScreen() {
        TestMenu menu = new TestMenu(activity, "A rather long title for a menu row");
        menu.initMenu();
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        int[] anchorAt = new int[2];
        anchor.getLocationOnScreen(anchorAt);

        int[] at = menu.getLocation(anchor);

        // The width and measured height read here are only set once getLocation has measured the
        // list.
        int width = menu.popupWindow.getWidth();
        assertTrue(width > 0 && width <= screenWidth);
        assertEquals(anchorAt[0] + anchor.getWidth(), at[0] + width);
        ListView list = (ListView) menu.popupWindow.getContentView();
        assertTrue(at[1] >= 0);
        assertTrue(at[1] + list.getMeasuredHeight() <= screenHeight);
        assertTrue(at[1] < anchorAt[1]);
    }

    /**
     * The dialog's rows may not be laid out as children, so the test counts them through the
     * adapter and asks it for a fresh view of row 1.
     */
    @Test
    public void theSheetShowsTheRowsAndHandsTheTappedItemBack() {
        TestSheet sheet = new TestSheet(activity);

        sheet.show(anchor);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(sheet.dialog.isShowing());
        ListView list = sheet.dialog.findViewById(R.id.popup_menu_list);
        assertEquals(4, list.getAdapter().getCount());
        View option = list.getAdapter().getView(1, null, list);
        assertEquals("Grid", title(option));
        assertTrue(option.findViewById(R.id.popup_menu_check).isSelected());

        list.performItemClick(option, 1, list.getAdapter().getItemId(1));

        assertEquals(1, sheet.clicked.size());
        assertSame(sheet.items.get(1), sheet.clicked.get(0));
    }
}
