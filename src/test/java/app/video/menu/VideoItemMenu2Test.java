/*
 * Exercises the per-video more menu in the folder screen: rename, delete with and without removing
 * the file, deleting a queued video, and the info dialog. setUp resets the shared VideoScreens
 * state and builds a library under a temporary folder. The Movies folder shows Alpine Lake, City
 * Lights and Harbor Walk, while Birthday lies in the library outside it. Each test opens the
 * folder, drives the menu through openMenu, and waits with await for the list to change. It then
 * checks the files on disk and, after VideoScreens.sync, the library titles.
 */
package app.video.menu;

import static com.prisario.video.activity.VideoScreens.await;
import static com.prisario.video.activity.VideoScreens.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.video.activity.FolderVideoActivity;
import com.prisario.video.activity.VideoScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import app.database.FakeVideoStore;
import app.database.MediaDao;
import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class VideoItemMenu2Test {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /**
     * Store returned by library(); only the dotted-name test adds a video to it.
     */
    private FakeVideoStore store;
    private File movies;

    @Before
    public void setUp() throws Exception {
        VideoScreens.reset();
        store = VideoScreens.library(storage.getRoot());
        // The Movies folder inside the temporary root, so tests can check file names there
        // directly.
        movies = new File(storage.getRoot(), "Movies");
    }

    @After
    public void tearDown() throws Exception {
        VideoScreens.tearDown();
    }

    /**
     * Reads the name text of each bound row in display order.
     */
    private static List<String> names(RecyclerView videos) {
        return column(videos, R.id.tv_video_name);
    }

    /**
     * Taps the row's more icon, then the sheet item with the given label. It settles after each
     * tap so the sheet, and then any dialog, is showing before the caller looks for it.
     */
    private static void openMenu(RecyclerView videos, String title, String item) {
        VideoScreens.row(videos, title).findViewById(R.id.image_more).performClick();
        VideoScreens.settle();
        VideoScreens.clickSheetItem(item);
        VideoScreens.settle();
    }

    private static List<String> libraryTitles() {
        // Reads set 1 from the database and maps it to titles, so it covers videos outside the
        // Movies folder too.
        return VideoScreens.titles(MediaDao.getMediaItemsInSet(1, null, false));
    }

    @Test
    public void renameGivesTheVideoAndItsFileTheNewName() {
        FolderVideoActivity folder = VideoScreens.openFolder("Movies");
        RecyclerView videos = folder.findViewById(R.id.video_recyclerview);

        openMenu(videos, "City Lights", "Rename");
        EditText name = VideoScreens.latestDialog().findViewById(R.id.video_rename_edit);
        assertEquals("City Lights", name.getText().toString());
        name.setText("Night Lights");
        VideoScreens.clickDialogText("OK");

        // The list refreshes asynchronously, so await polls until Night Lights appears in place of
        // City Lights.
        await(() -> List.of("Alpine Lake", "Harbor Walk", "Night Lights").equals(names(videos)));
        assertTrue(new File(movies, "Night Lights.mp4").exists());
        assertFalse(new File(movies, "City Lights.mp4").exists());
        // sync rescans storage into the database, so the new title must survive a rescan and the
        // old one must not come back.
        VideoScreens.sync();
        assertEquals(List.of("Alpine Lake", "Birthday", "Harbor Walk", "Night Lights"), libraryTitles());
    }

    @Test
    public void deleteTakesTheVideoOffTheListAndARescanKeepsItOff() {
        FolderVideoActivity folder = VideoScreens.openFolder("Movies");
        RecyclerView videos = folder.findViewById(R.id.video_recyclerview);

        openMenu(videos, "Harbor Walk", "Delete");
        VideoScreens.latestDialog().findViewById(R.id.dialog_button_ok).performClick();

        await(() -> List.of("Alpine Lake", "City Lights").equals(names(videos)));
        // Without the tick only the list entry goes and the file stays on disk, yet the rescan
        // after sync still keeps it out of the library.
        assertTrue(new File(movies, "Harbor Walk.mp4").exists());
        VideoScreens.sync();
        assertEquals(List.of("Alpine Lake", "Birthday", "City Lights"), libraryTitles());
    }

    @Test
    public void deleteWithTheFileBoxTicked() {
        FolderVideoActivity folder = VideoScreens.openFolder("Movies");
        RecyclerView videos = folder.findViewById(R.id.video_recyclerview);

        openMenu(videos, "Harbor Walk", "Delete");
        // Ticking the delete-file box before OK makes the delete remove the file on disk as well.
        VideoScreens.latestDialog().findViewById(R.id.dialog_commen_delete_tip).performClick();
        VideoScreens.latestDialog().findViewById(R.id.dialog_button_ok).performClick();

        await(() -> List.of("Alpine Lake", "City Lights").equals(names(videos)));
        assertFalse(new File(movies, "Harbor Walk.mp4").exists());
        VideoScreens.sync();
        assertEquals(List.of("Alpine Lake", "Birthday", "City Lights"), libraryTitles());
    }

    @Test
    public void deletingAQueuedVideoTakesItOutOfTheQueueAndTheCurrentVideoKeepsPlaying() {
        FolderVideoActivity folder = VideoScreens.openFolder("Movies");
        RecyclerView videos = folder.findViewById(R.id.video_recyclerview);
        // Alpine Lake starts playing from the folder, which puts the folder's videos in the
        // controller's queue.
        VideoScreens.play(folder, "Alpine Lake");
        AudioController controller = AudioController.getInstance();

        openMenu(videos, "Harbor Walk", "Delete");
        VideoScreens.latestDialog().findViewById(R.id.dialog_button_ok).performClick();
        // await waits for the queue to shrink to 2; the current item and the playing state must be
        // unchanged afterwards.
        await(() -> controller.getQueueSize() == 2);

        assertEquals(List.of("Alpine Lake", "City Lights"), VideoScreens.titles(controller.getMediaList(false)));
        assertEquals("Alpine Lake", controller.getCurrentMediaItem().getTitle());
        assertTrue(controller.isPlaying());
    }

    @Test
    public void videoInfoShowsTheVideosDetailsUntilClosed() {
        FolderVideoActivity folder = VideoScreens.openFolder("Movies");
        RecyclerView videos = folder.findViewById(R.id.video_recyclerview);

        openMenu(videos, "City Lights", "Video info");

        View info = VideoScreens.latestDialog();
        // Each field is compared as text, so the expected values must match the dialog's own
        // formatting exactly, such as mm:ss for the duration.
        assertEquals("City Lights", text(info, R.id.tv_video_info_name));
        assertEquals("02:30", text(info, R.id.tv_video_info_duration));
        assertEquals("1.91MB", text(info, R.id.tv_video_info_size));
        assertEquals("1280 x 720", text(info, R.id.tv_video_info_resolution));
        assertEquals(new File(movies, "City Lights.mp4").getPath(), text(info, R.id.tv_video_info_path));
        info.findViewById(R.id.confirm).performClick();
        VideoScreens.settle();
        // Once confirm is tapped and the screen has settled, the latest dialog must no longer be
        // showing.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Casts to TextView, so id must name a TextView inside root.
     */
    private static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void renameOffersADottedNameWholeAndRefusesAPastedSlash() {
        // Adds a video named with an extra dot and syncs, so the folder list shows it when opened.
        VideoScreens.addVideo(store, 6, movies, "my.clip.mp4", 1_000_000, 60_000);
        VideoScreens.sync();
        FolderVideoActivity folder = VideoScreens.openFolder("Movies");
        RecyclerView videos = folder.findViewById(R.id.video_recyclerview);

        openMenu(videos, "my.clip", "Rename");
        EditText name = VideoScreens.latestDialog().findViewById(R.id.video_rename_edit);
        // Only the last extension is dropped, so my.clip.mp4 is offered as my.clip.
        assertEquals("my.clip", name.getText().toString());
        // Pastes text containing a slash at the end of the field; the edit must reject the whole
        // paste and show a toast naming the forbidden characters.
        folder.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText(null, " 1/2"));
        name.setSelection(name.length());
        name.onTextContextMenuItem(android.R.id.paste);

        assertEquals("my.clip", name.getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("A name can't contain any of"));
    }
}
