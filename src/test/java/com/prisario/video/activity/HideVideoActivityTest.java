/*
 * Exercises the private video folder end to end. Hiding renames a video to a dot-prefixed file in
 * the same folder and drops it from the library; hidden videos are listed in HideVideoActivity,
 * played from there, unhidden or deleted. Each test seeds videos into a temporary Movies folder,
 * sets a number lock and hides videos, either through HideCleaner.hide from a host screen or
 * through the app's own screens. It then checks the files on disk, the library query,
 * HideCleaner's hidden list and the toast shown. Opened with a list of videos, HideVideoActivity
 * runs the hide flow behind the lock; opened without one, it is the private folder.
 */
package com.prisario.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.database.FakeVideoStore;
import app.database.MediaDao;
import app.video.util.HideCleaner;

import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class HideVideoActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File movies;

    @Before
    public void setUp() throws Exception {
        VideoFixture.reset();
        movies = temp.newFolder("Movies");
        // Removes the file of that name in HideCleaner.HIDE_DIR, if present, so an earlier test's
        // leftovers do not show up in this one.
        new File(HideCleaner.HIDE_DIR, ".hide_video").delete();
    }

    @After
    public void tearDown() throws Exception {
        VideoScreens.tearDown();
    }

    private static List<MediaItem> library() {
        // Every check of what is still in the library goes through this one query.
        return MediaDao.getMediaItemsInSet(1, new MediaSet(-1), false);
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void awaitToast(int id) {
        // Compares the latest toast's text with the resolved string, so an earlier toast with
        // other text does not end the wait.
        VideoScreens.await(() -> text(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static RecyclerView awaitRows(HideVideoActivity screen, int count) {
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        VideoScreens.await(() -> {
            // Measure and layout are forced on each poll, so rows for newly loaded data are
            // created before the child count is read.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            // Both counts must match, so the adapter has the data and its rows are bound.
            return list.getAdapter().getItemCount() == count && list.getChildCount() == count;
        });
        return list;
    }

    /**
     * Hides the library's videos as the hide dialogs do, from a screen of the app.
     */
    private static void hide(List<MediaItem> items, int toast) {
        HideVideoActivity host = Robolectric.buildActivity(HideVideoActivity.class).setup().get();
        // Hides a copy of the list. The toast marks the end of the hide, whether it succeeded or
        // failed.
        HideCleaner.hide(host, new ArrayList<>(items), 1, false);
        awaitToast(toast);
    }

    private HideVideoActivity openPrivateFolder(int rows) {
        HideVideoActivity folder = Robolectric.buildActivity(HideVideoActivity.class).setup().get();
        awaitRows(folder, rows);
        return folder;
    }

    private static void openRowMenu(HideVideoActivity folder, int row, int item) {
        RecyclerView rows = folder.findViewById(R.id.recyclerview);
        rows.getChildAt(row).findViewById(R.id.image_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet item is found by its visible text, which is why the string resource is
        // resolved first.
        VideoScreens.clickSheetItem(text(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hidingAVideoMovesItIntoThePrivateFolderAndUnhidingBringsItBack() throws Exception {
        VideoFixture.libraryVideo(movies, "clip.mp4", new byte[]{1, 2, 3});
        // The same lock, question and answer are used in every test; the hide flow asks for the
        // digits before it acts.
        VideoFixture.setNumberLock("1234", "Pet?", "Rex");
        // Putting the library under this key makes the activity hide those videos rather than show
        // the private folder.
        Intent request = new Intent(RuntimeEnvironment.getApplication(), HideVideoActivity.class)
                .putParcelableArrayListExtra("key_video_item_list", new ArrayList<>(library()));

        HideVideoActivity hiding = Robolectric.buildActivity(HideVideoActivity.class, request).setup().get();
        // The hide flow started LockVerifyActivity. Typing the right digits and returning its
        // result to hiding lets the hide proceed.
        LockVerifyActivity lock = VideoFixture.startRequested(hiding, LockVerifyActivity.class).get();
        VideoFixture.typeDigits(lock, "1234");
        VideoFixture.returnResult(hiding, lock);

        // The hidden file keeps its name, with a leading dot, in the same folder.
        File hidden = new File(movies, ".clip.mp4");
        awaitToast(R.string.video_hide_success);
        assertTrue(hidden.exists());
        assertFalse(new File(movies, "clip.mp4").exists());
        assertTrue(library().isEmpty());
        assertTrue(hiding.isFinishing());

        HideVideoActivity folder = openPrivateFolder(1);
        RecyclerView rows = folder.findViewById(R.id.recyclerview);
        // Rows show the name without its extension.
        assertEquals("clip", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_video_name)).getText().toString());

        // Unhiding from the row's menu renames the file back, returns it to the library and
        // empties the folder.
        openRowMenu(folder, 0, R.string.video_clean_hide);

        awaitToast(R.string.video_cancel_hide);
        assertTrue(new File(movies, "clip.mp4").exists());
        assertFalse(hidden.exists());
        assertEquals(Collections.singletonList(new File(movies, "clip.mp4").getPath()), paths(library()));
        assertTrue(HideCleaner.getHiddenVideos().isEmpty());
        awaitRows(folder, 0);
    }

    private static List<String> paths(List<MediaItem> items) {
        List<String> paths = new ArrayList<>();
        for (MediaItem item : items) {
            paths.add(item.getPath());
        }
        return paths;
    }

    @Test
    public void deletingAHiddenVideoRemovesItsFileAndItLeavesThePrivateFolder() throws Exception {
        VideoFixture.libraryVideo(movies, "clip.mp4", new byte[]{1, 2, 3});
        VideoFixture.setNumberLock("1234", "Pet?", "Rex");
        hide(library(), R.string.video_hide_success);
        HideVideoActivity folder = openPrivateFolder(1);

        openRowMenu(folder, 0, R.string.delete);
        // Deletion waits for OK in a confirmation dialog before removing the file.
        VideoFixture.tapInDialog(text(R.string.ok));

        awaitToast(R.string.video_delete_succeed);
        assertFalse(new File(movies, ".clip.mp4").exists());
        assertTrue(HideCleaner.getHiddenVideos().isEmpty());
        assertTrue(library().isEmpty());
        awaitRows(folder, 0);
    }

    @Test
    public void aHideOntoATakenHiddenNameFailsAndTheVideoStaysInTheLibrary() throws Exception {
        VideoFixture.libraryVideo(movies, "clip.mp4", new byte[]{1, 2, 3});
        File taken = new File(movies, ".clip.mp4");
        // A file already holding the hidden name makes the hide fail. Its length staying 0 shows
        // it was not overwritten, and the video stays in the library.
        assertTrue(taken.createNewFile());
        VideoFixture.setNumberLock("1234", "Pet?", "Rex");

        hide(library(), R.string.video_hide_error);

        assertTrue(new File(movies, "clip.mp4").exists());
        assertEquals(0, taken.length());
        assertEquals(1, library().size());
        assertTrue(HideCleaner.getHiddenVideos().isEmpty());
    }

    @Test
    public void aHiddenVideoWhoseFileIsGoneIsNoLongerListed() throws Exception {
        VideoFixture.libraryVideo(movies, "clip.mp4", new byte[]{1});
        VideoFixture.libraryVideo(movies, "walk.mp4", new byte[]{2});
        VideoFixture.setNumberLock("1234", "Pet?", "Rex");
        hide(library(), R.string.video_hide_success);
        assertEquals(2, HideCleaner.getHiddenVideos().size());

        // Deletes one hidden file directly on disk; the folder then lists only the video whose
        // file still exists.
        assertTrue(new File(movies, ".walk.mp4").delete());

        HideVideoActivity folder = openPrivateFolder(1);
        RecyclerView rows = folder.findViewById(R.id.recyclerview);
        assertEquals("clip", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_video_name)).getText().toString());
    }

    @Test
    public void hidingAQueuedVideoDropsItFromThePlayQueueAndKeepsTheOnePlaying() throws Exception {
        MediaItem playing = playable(VideoFixture.libraryVideo(movies, "clip.mp4", new byte[]{1}));
        MediaItem next = playable(VideoFixture.libraryVideo(movies, "walk.mp4", new byte[]{2}));
        VideoFixture.setNumberLock("1234", "Pet?", "Rex");
        List<MediaItem> queue = library();
        AudioController controller = AudioController.getInstance();
        // Plays the library queue starting at the clip.
        controller.playMusicListWithMode(queue, queue.indexOf(playing), 0);
        VideoScreens.settle();

        // Hides only the queued video that is not playing.
        hide(Collections.singletonList(queue.get(queue.indexOf(next))), R.string.video_hide_success);

        // The queue shrinks to the playing video, which stays current, and the library keeps only
        // that video.
        assertEquals(Collections.singletonList(playing.getPath()), paths(controller.getMediaList(false)));
        assertEquals(playing.getPath(), controller.getCurrentMediaItem().getPath());
        assertEquals(Arrays.asList(playing.getPath()), paths(library()));
    }

    private static MediaItem playable(MediaItem item) throws IOException {
        // Registering 60 000 ms of media info for the path lets the shadow MediaPlayer prepare the
        // file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getPath()),
                new ShadowMediaPlayer.MediaInfo(60_000, 0));
        return item;
    }

    /**
     * The private folder is offered where the app may manage all files (Android 11 and later).
     */
    private static void allowManagingAllFiles() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Opens the select screen from the Movies folder's menu and ticks Alpine Lake and City Lights.
     */
    private static VideoEditActivity selectAlpineLakeAndCityLights() {
        FolderVideoActivity list = VideoScreens.openFolder("Movies");
        ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_more).getActionView().performClick();
        // Settling lets the popup opened by the more item's action view appear before its select
        // entry is clicked.
        VideoScreens.settle();
        VideoScreens.clickPopupItem(text(R.string.video_select));
        VideoEditActivity select = VideoScreens.startNext(list, VideoEditActivity.class);
        RecyclerView choices = select.findViewById(R.id.video_recyclerview);
        // The Movies folder holds three videos, so the select screen is ready once three names are
        // listed.
        VideoScreens.await(() -> VideoScreens.column(choices, R.id.tv_video_name).size() == 3);
        VideoScreens.row(choices, "Alpine Lake").performClick();
        VideoScreens.row(choices, "City Lights").performClick();
        return select;
    }

    @Test
    public void twoVideosHiddenTogetherPlayFromThePrivateFolderAndOneComesBack() throws Exception {
        // Seeds the library with the named videos used below, under the temporary root.
        VideoScreens.library(temp.getRoot());
        VideoFixture.setNumberLock("1234", "Pet?", "Rex");
        allowManagingAllFiles();
        VideoEditActivity select = selectAlpineLakeAndCityLights();
        ((Toolbar) select.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_safe, 0);
        // The safe menu action asks for confirmation; OK starts hiding the two ticked videos.
        VideoFixture.tapInDialog(text(R.string.ok));
        awaitToast(R.string.video_hide_success);
        File alpine = new File(movies, ".Alpine Lake.mp4");
        assertTrue(alpine.exists() && new File(movies, ".City Lights.mp4").exists());
        // Registered under the hidden path, because that is the file the private folder plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(alpine.getPath()), new ShadowMediaPlayer.MediaInfo(60_000, 0));

        HideVideoActivity folder = openPrivateFolder(2);
        RecyclerView rows = folder.findViewById(R.id.recyclerview);
        VideoScreens.row(rows, "Alpine Lake").performClick();
        VideoPlayActivity player = VideoScreens.startNext(folder, VideoPlayActivity.class);
        AudioController controller = AudioController.getInstance();
        // Playback must start from the hidden file itself.
        VideoScreens.await(() -> controller.isPlaying() && alpine.getPath().equals(controller.getCurrentMediaItem().getPath()));
        player.finish();
        // Finishing the player and settling brings the private folder back for the next step.
        VideoScreens.settle();

        VideoScreens.row(rows, "City Lights").findViewById(R.id.image_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VideoScreens.clickSheetItem(text(R.string.video_clean_hide));

        awaitToast(R.string.video_cancel_hide);
        awaitRows(folder, 1);
        assertTrue(new File(movies, "City Lights.mp4").exists());
        assertTrue(paths(library()).contains(new File(movies, "City Lights.mp4").getPath()));
        // Only Alpine Lake is still hidden after City Lights comes back.
        assertEquals(Collections.singletonList(alpine.getPath()), paths(HideCleaner.getHiddenVideos()));
    }

    @Test
    public void aLibraryChangeWhileSelectingKeepsTheSelectedVideosThatAreStillListed() throws Exception {
        FakeVideoStore store = VideoScreens.library(temp.getRoot());
        VideoEditActivity select = selectAlpineLakeAndCityLights();
        RecyclerView choices = select.findViewById(R.id.video_recyclerview);

        assertTrue(new File(movies, "City Lights.mp4").delete());
        store.removeVideo(3);
        // The file and its store entry are both gone; sync passes the change on to the screens.
        VideoScreens.sync();
        VideoScreens.await(() -> VideoScreens.column(choices, R.id.tv_video_name).size() == 2);

        // The title counts one selection: City Lights left the selection with its row, and Alpine
        // Lake stayed ticked.
        assertEquals(select.getString(R.string.video_select_media, 1),
                ((Toolbar) select.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(VideoScreens.row(choices, "Alpine Lake").findViewById(R.id.image_video_selector).isSelected());
        // The remaining unticked video stays unticked.
        assertFalse(VideoScreens.row(choices, "Harbor Walk").findViewById(R.id.image_video_selector).isSelected());
    }
}
