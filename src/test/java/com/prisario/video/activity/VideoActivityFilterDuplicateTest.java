/*
 * Checks VideoActivityFilterDuplicate over videos written into a temporary Movies folder. Files
 * with identical bytes form one row, which shows the copy count and the name of the first file.
 * Delete, from the toolbar or from a row's own menu, removes the extra copies and keeps the first,
 * after an OK in a dialog. The library is then read back through MediaDao to see which titles
 * remain. With no copies the screen shows its empty view, and delete shows a toast and removes
 * nothing.
 */
package com.prisario.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.database.MediaDao;

import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityFilterDuplicateTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * A new Movies folder under the TemporaryFolder for every test, so files from one test never
     * appear in another.
     */
    private File movies;

    @Before
    public void setUp() throws Exception {
        VideoFixture.reset();
        movies = temp.newFolder("Movies");
    }

    @After
    public void tearDown() throws Exception {
        VideoScreens.tearDown();
    }

    private static List<String> libraryTitles() {
        // Reads the library back from MediaDao with the arguments these tests use and returns the
        // titles. Titles appear without the file extension, so alpha.mp4 shows up as "alpha".
        return VideoScreens.titles(MediaDao.getMediaItemsInSet(1, new MediaSet(-1), false));
    }

    private static String text(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    private static RecyclerView awaitRows(VideoActivityFilterDuplicate screen, int count) {
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // Waits until loading has ended and the given number of rows is laid out. getChildCount
        // counts row views attached to the RecyclerView, so it only matches once layout has
        // happened.
        VideoScreens.await(() -> screen.findViewById(R.id.image_loading).getVisibility() == View.GONE
                && list.getChildCount() == count);
        return list;
    }

    private static String shown(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static void tapDelete(VideoActivityFilterDuplicate screen) {
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // Fires the delete item as if it had been tapped, without opening the overflow menu, then
        // idles so the confirmation dialog is shown.
        toolbar.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void copiesOfOneFileAreGroupedAndDeletingTheExtraCopyKeepsTheFirst() throws Exception {
        // alpha and beta hold the same four bytes. gamma has the same length but the bytes are
        // reversed, so it is not a copy and only one group is formed.
        VideoFixture.libraryVideo(movies, "alpha.mp4", new byte[]{1, 2, 3, 4});
        VideoFixture.libraryVideo(movies, "beta.mp4", new byte[]{1, 2, 3, 4});
        VideoFixture.libraryVideo(movies, "gamma.mp4", new byte[]{4, 3, 2, 1});
        VideoActivityFilterDuplicate screen = Robolectric.buildActivity(VideoActivityFilterDuplicate.class).setup().get();

        RecyclerView rows = awaitRows(screen, 1);
        // The group counts 2 files and is named after alpha, the copy that is kept.
        assertEquals(text(R.string.video_duplicate_files, "2"), shown(rows, 0, R.id.text_file_number));
        assertEquals("alpha", shown(rows, 0, R.id.text_file_name));

        tapDelete(screen);
        VideoFixture.tapInDialog(text(R.string.ok));

        // beta is gone, gamma is untouched, and with no group left the empty view appears.
        assertEquals(Arrays.asList("alpha", "gamma"), libraryTitles());
        awaitRows(screen, 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_empty_view).getVisibility());
    }

    @Test
    public void aDeleteCancelledAndAskedForAgainStillKeepsOnlyTheFirstCopy() throws Exception {
        // All three files hold the same bytes, so one group shows a count of 3.
        VideoFixture.libraryVideo(movies, "alpha.mp4", new byte[]{7, 7});
        VideoFixture.libraryVideo(movies, "beta.mp4", new byte[]{7, 7});
        VideoFixture.libraryVideo(movies, "gamma.mp4", new byte[]{7, 7});
        VideoActivityFilterDuplicate screen = Robolectric.buildActivity(VideoActivityFilterDuplicate.class).setup().get();
        RecyclerView rows = awaitRows(screen, 1);
        assertEquals(text(R.string.video_duplicate_files, "3"), shown(rows, 0, R.id.text_file_number));

        tapDelete(screen);
        // Cancelling the first dialog must not change which file is kept; the second delete still
        // leaves only alpha.
        VideoFixture.tapInDialog(text(R.string.cancel));
        tapDelete(screen);
        VideoFixture.tapInDialog(text(R.string.ok));

        assertEquals(Arrays.asList("alpha"), libraryTitles());
    }

    @Test
    public void aGroupsOwnMenuDeletesItsCopiesAndLeavesTheOtherGroups() throws Exception {
        // Two groups: alpha and beta share one byte, and delta and epsilon share two bytes.
        VideoFixture.libraryVideo(movies, "alpha.mp4", new byte[]{1});
        VideoFixture.libraryVideo(movies, "beta.mp4", new byte[]{1});
        VideoFixture.libraryVideo(movies, "delta.mp4", new byte[]{2, 2});
        VideoFixture.libraryVideo(movies, "epsilon.mp4", new byte[]{2, 2});
        VideoActivityFilterDuplicate screen = Robolectric.buildActivity(VideoActivityFilterDuplicate.class).setup().get();
        RecyclerView rows = awaitRows(screen, 2);
        // Row order is not fixed, so the delta group's row is found by its name.
        int deltaRow = "delta".equals(shown(rows, 0, R.id.text_file_name)) ? 0 : 1;

        rows.getChildAt(deltaRow).findViewById(R.id.image_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VideoScreens.clickSheetItem(text(R.string.video_delete));
        shadowOf(Looper.getMainLooper()).idle();
        // Only epsilon is removed. The alpha group is left whole and stays as the single remaining
        // row.
        VideoFixture.tapInDialog(text(R.string.ok));

        assertEquals(Arrays.asList("alpha", "beta", "delta"), libraryTitles());
        rows = awaitRows(screen, 1);
        assertEquals("alpha", shown(rows, 0, R.id.text_file_name));
    }

    @Test
    public void withNoCopiesTheScreenSaysSoAndDeleteDoesNothing() throws Exception {
        // {1, 2} and {2, 1} have the same length but different byte order, so no group is formed.
        VideoFixture.libraryVideo(movies, "alpha.mp4", new byte[]{1, 2});
        VideoFixture.libraryVideo(movies, "beta.mp4", new byte[]{2, 1});
        VideoActivityFilterDuplicate screen = Robolectric.buildActivity(VideoActivityFilterDuplicate.class).setup().get();
        awaitRows(screen, 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_empty_view).getVisibility());

        tapDelete(screen);

        // Delete with nothing to remove only shows this toast, and both files remain.
        assertEquals(text(R.string.video_no_video_file_tips_main), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("alpha", "beta"), libraryTitles());
    }
}
