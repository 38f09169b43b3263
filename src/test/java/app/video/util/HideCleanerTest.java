/*
 * Checks the rename, hide and delete flows on real files under a temporary root, for single videos
 * and for a whole folder. setUp resets the video fixture, builds the library, and deletes a
 * .hide_video entry in HideCleaner.HIDE_DIR so hide state cannot carry over between tests. Each
 * test taps through a menu sheet and a dialog, then waits for a toast matching the expected string
 * resource. It then checks the files on disk, the paths the database holds for set 1, and the
 * names the folder list shows.
 */
package app.video.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.video.activity.FolderVideoActivity;
import com.prisario.video.activity.HideVideoActivity;
import com.prisario.video.activity.VideoFixture;
import com.prisario.video.activity.VideoMainActivity;
import com.prisario.video.activity.VideoScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.database.MediaDao;

import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * The file operations behind the video menus: rename, delete and hide, each started from the menu
 * of a video (or folder) in the library's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class HideCleanerTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private File movies;

    @Before
    public void setUp() throws Exception {
        VideoFixture.reset();
        VideoScreens.library(storage.getRoot());
        movies = new File(storage.getRoot(), "Movies");
        new File(HideCleaner.HIDE_DIR, ".hide_video").delete();
    }

    @After
    public void tearDown() throws Exception {
        VideoScreens.tearDown();
    }

    /**
     * Resolves a string resource in the application, so menu labels, buttons and toasts are
     * matched by their real text.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Collects the path of every item in set 1 with a MediaSet of -1; a renamed, hidden or deleted
     * video must drop out of this list.
     */
    private static List<String> libraryPaths() {
        List<String> paths = new ArrayList<>();
        for (MediaItem item : MediaDao.getMediaItemsInSet(1, new MediaSet(-1), false)) {
            paths.add(item.getPath());
        }
        return paths;
    }

    private String movie(String name) {
        return new File(movies, name).getPath();
    }

    /**
     * Opens the row's more sheet and taps the item labelled by the given resource. It idles the
     * main looper after each tap so the sheet, and then the dialog, is shown.
     */
    private static void openVideoMenu(FolderVideoActivity folder, String title, int item) {
        RecyclerView videos = folder.findViewById(R.id.video_recyclerview);
        VideoScreens.row(videos, title).findViewById(R.id.image_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VideoScreens.clickSheetItem(text(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> shownVideos(FolderVideoActivity folder) {
        return VideoScreens.column(folder.findViewById(R.id.video_recyclerview), R.id.tv_video_name);
    }

    /**
     * Types into an EditText of the latest dialog; editId must belong to that dialog or
     * findViewById returns null.
     */
    private static void typeInDialog(int editId, String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(editId)).setText(text);
    }

    /**
     * The result toast arrives later than the tap, so the checks on files and rows wait for it
     * first.
     */
    private static void awaitToast(int id) {
        VideoScreens.await(() -> text(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void renamingAVideoFromItsMenuRenamesItsFileAndItsLibraryRow() {
        FolderVideoActivity folder = VideoScreens.openFolder("Movies");

        openVideoMenu(folder, "City Lights", R.string.video_rename);
        typeInDialog(R.id.video_rename_edit, "Dusk");
        VideoFixture.tapInDialog(text(R.string.confirm));

        awaitToast(R.string.rename_success);
        // The .mp4 extension is kept, so typing Dusk turns City Lights.mp4 into Dusk.mp4.
        assertTrue(new File(movies, "Dusk.mp4").exists());
        assertFalse(new File(movies, "City Lights.mp4").exists());
        assertTrue(libraryPaths().contains(movie("Dusk.mp4")));
        assertFalse(libraryPaths().contains(movie("City Lights.mp4")));
        VideoScreens.await(() -> shownVideos(folder).equals(Arrays.asList("Alpine Lake", "Dusk", "Harbor Walk")));
    }

    @Test
    public void aRenameToAnEmptyOrTakenNameIsRefusedAndTheDialogStays() {
        FolderVideoActivity folder = VideoScreens.openFolder("Movies");

        openVideoMenu(folder, "City Lights", R.string.video_rename);
        // A name of spaces only is refused with video_input_error, and the dialog stays open for
        // another try.
        typeInDialog(R.id.video_rename_edit, "   ");
        VideoFixture.tapInDialog(text(R.string.confirm));
        assertEquals(text(R.string.video_input_error), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A name already used in the folder is refused with video_name_exist. Harbor Walk.mp4
        // keeps its 3,000,000-byte length, so it was not overwritten.
        typeInDialog(R.id.video_rename_edit, "Harbor Walk");
        VideoFixture.tapInDialog(text(R.string.confirm));

        assertEquals(text(R.string.video_name_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3_000_000, new File(movies, "Harbor Walk.mp4").length());
        assertTrue(new File(movies, "City Lights.mp4").exists());
    }

    @Test
    public void hidingAVideoFromItsMenuTakesItOffTheFolderList() {
        // A number lock with a question and answer is set first, so the hide goes through from the
        // folder screen.
        VideoFixture.setNumberLock("1234", "Pet?", "Rex");
        FolderVideoActivity folder = VideoScreens.openFolder("Movies");

        openVideoMenu(folder, "Alpine Lake", R.string.video_hide_video);
        VideoFixture.tapInDialog(text(R.string.ok));

        awaitToast(R.string.video_hide_success);
        // The hidden video stays in the same folder, renamed with a leading dot, and leaves the
        // library.
        assertTrue(new File(movies, ".Alpine Lake.mp4").exists());
        assertFalse(libraryPaths().contains(movie("Alpine Lake.mp4")));
        VideoScreens.await(() -> shownVideos(folder).equals(Arrays.asList("City Lights", "Harbor Walk")));
    }

    @Test
    public void aHideWithoutASecurityQuestionDropsTheHalfSetLockAndOpensThePrivateFolderFirst() {
        // Only the number password is set, with no security question.
        VideoPrefs.getInstance().setSafeNumberPassword("1234");
        FolderVideoActivity folder = VideoScreens.openFolder("Movies");

        openVideoMenu(folder, "Alpine Lake", R.string.video_hide_video);
        VideoFixture.tapInDialog(text(R.string.ok));

        Intent next = shadowOf(folder).getNextStartedActivity();
        assertEquals(HideVideoActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<MediaItem> pending = next.getParcelableArrayListExtra("key_video_item_list");
        assertEquals(movie("Alpine Lake.mp4"), pending.get(0).getPath());
        // The half-set password is cleared, HideVideoActivity is started with the video under
        // key_video_item_list, and the file is not yet touched.
        assertEquals("", VideoPrefs.getInstance().getSafeNumberPassword());
        assertTrue(new File(movies, "Alpine Lake.mp4").exists());
    }

    @Test
    public void deletingAVideoWithTheFileBoxTickedRemovesTheFile() {
        FolderVideoActivity folder = VideoScreens.openFolder("Movies");

        openVideoMenu(folder, "Harbor Walk", R.string.delete);
        // Ticking dialog_commen_delete_select before OK deletes the file as well as the library
        // row.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commen_delete_select).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();

        awaitToast(R.string.video_delete_succeed);
        assertFalse(new File(movies, "Harbor Walk.mp4").exists());
        assertFalse(libraryPaths().contains(movie("Harbor Walk.mp4")));
        VideoScreens.await(() -> shownVideos(folder).equals(Arrays.asList("Alpine Lake", "City Lights")));
    }

    @Test
    public void deletingAVideoWithoutTheFileBoxKeepsTheFileOutOfTheList() {
        FolderVideoActivity folder = VideoScreens.openFolder("Movies");

        openVideoMenu(folder, "Harbor Walk", R.string.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();

        awaitToast(R.string.video_delete_succeed);
        // Without the tick the file stays on disk, yet both the library and the list lose it.
        assertTrue(new File(movies, "Harbor Walk.mp4").exists());
        assertFalse(libraryPaths().contains(movie("Harbor Walk.mp4")));
        VideoScreens.await(() -> shownVideos(folder).equals(Arrays.asList("Alpine Lake", "City Lights")));
    }

    @Test
    public void renamingAFolderMovesItsVideosAndTheLibraryFollows() {
        VideoMainActivity main = VideoScreens.openMain();
        RecyclerView folders = main.findViewById(R.id.recyclerview);

        // Folders have their own more icon, and renaming one types the new name into
        // create_folder_et.
        VideoScreens.row(folders, "Movies").findViewById(R.id.video_folder_item_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VideoScreens.clickSheetItem(text(R.string.video_rename));
        shadowOf(Looper.getMainLooper()).idle();
        typeInDialog(R.id.create_folder_et, "Films");
        VideoFixture.tapInDialog(text(R.string.ok));

        awaitToast(R.string.rename_success);
        // All three videos move under Films, the library paths follow them, and City Lights is
        // gone from Movies.
        File films = new File(storage.getRoot(), "Films");
        assertTrue(new File(films, "Alpine Lake.mp4").exists());
        assertTrue(new File(films, "Harbor Walk.mp4").exists());
        assertFalse(new File(movies, "City Lights.mp4").exists());
        assertTrue(libraryPaths().containsAll(Arrays.asList(new File(films, "Alpine Lake.mp4").getPath(),
                new File(films, "City Lights.mp4").getPath(), new File(films, "Harbor Walk.mp4").getPath())));
        assertFalse(libraryPaths().contains(movie("City Lights.mp4")));
    }
}
