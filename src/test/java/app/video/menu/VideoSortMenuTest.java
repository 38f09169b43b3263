/*
 * Checks the toolbar more menu of the folder and main video screens: sorting videos and folders,
 * reversing the order, switching between folder and file views, and grid against list layout.
 * choose resets the click guard, opens the menu and walks a path of popup items, settling after
 * each tap. Each test then awaits the new order or layout and asserts the values stored in
 * VideoPrefs. The library built in setUp holds a Camera and a Movies folder with four videos in
 * all.
 */
package app.video.menu;

import static com.prisario.video.activity.VideoScreens.await;
import static com.prisario.video.activity.VideoScreens.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.video.activity.FolderVideoActivity;
import com.prisario.video.activity.VideoMainActivity;
import com.prisario.video.activity.VideoScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.video.util.ClickGuard;
import app.video.util.VideoPrefs;
import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class VideoSortMenuTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        VideoScreens.reset();
        VideoScreens.library(storage.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        VideoScreens.tearDown();
    }

    private static void choose(Activity screen, String... path) {
        // Resets ClickGuard's stored time before each menu tap, so several choose calls within one
        // test are not held back by the time of the previous click.
        ReflectionHelpers.setStaticField(ClickGuard.class, "lastClickTime", 0L);
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_more).getActionView().performClick();
        VideoScreens.settle();
        for (String item : path) {
            VideoScreens.clickPopupItem(item);
            VideoScreens.settle();
        }
    }

    @Test
    public void aSortChoiceReordersTheFoldersVideos() {
        FolderVideoActivity folder = VideoScreens.openFolder("Movies");
        RecyclerView videos = folder.findViewById(R.id.video_recyclerview);

        // The sort key is stored at once, but the list reorders asynchronously, so the new order
        // is awaited.
        choose(folder, "Sort by", "Duration");

        assertEquals("video_duration", VideoPrefs.getInstance().getVideoSortKey());
        await(() -> List.of("Harbor Walk", "City Lights", "Alpine Lake").equals(column(videos, R.id.tv_video_name)));
    }

    @Test
    public void reverseOrderTurnsTheListAroundAndAKeyChoiceTurnsItBack() {
        FolderVideoActivity folder = VideoScreens.openFolder("Movies");
        RecyclerView videos = folder.findViewById(R.id.video_recyclerview);

        choose(folder, "Sort by", "Reverse order");
        await(() -> List.of("Harbor Walk", "City Lights", "Alpine Lake").equals(column(videos, R.id.tv_video_name)));

        // Picking a key after Reverse order clears the reversed flag, so the list returns to its
        // unreversed order.
        choose(folder, "Sort by", "Size");
        await(() -> List.of("Alpine Lake", "City Lights", "Harbor Walk").equals(column(videos, R.id.tv_video_name)));
        assertEquals(false, VideoPrefs.getInstance().isVideoSortReversed());
    }

    @Test
    public void aFolderSortChoiceReordersTheFolderList() {
        VideoMainActivity main = VideoScreens.openMain();
        RecyclerView folders = main.findViewById(R.id.recyclerview);
        // Starts as Camera, Movies; sorting by number of videos must put Movies ahead of Camera.
        assertEquals(List.of("Camera", "Movies"), column(folders, R.id.video_folder_item_name));

        choose(main, "Sort by", "Number of videos");

        await(() -> List.of("Movies", "Camera").equals(column(folders, R.id.video_folder_item_name)));
    }

    @Test
    public void theFilesViewListsEveryVideoAndIsKeptForTheNextVisit() {
        VideoMainActivity main = VideoScreens.openMain();

        choose(main, "View as", "Files");

        // A one-element array lets the lambda keep the list it finds, because the Files view's
        // RecyclerView exists only after the view switch.
        RecyclerView[] videos = new RecyclerView[1];
        await(() -> (videos[0] = main.findViewById(R.id.video_recyclerview)) != null
                && column(videos[0], R.id.tv_video_name).size() == 4);
        assertEquals(List.of("Alpine Lake", "Birthday", "City Lights", "Harbor Walk"),
                column(videos[0], R.id.tv_video_name));

        // A fresh activity must open in the Files view by itself, which proves the choice was
        // stored.
        VideoMainActivity again = Robolectric.buildActivity(VideoMainActivity.class).setup().get();
        await(() -> again.findViewById(R.id.video_recyclerview) != null
                && column(again.findViewById(R.id.video_recyclerview), R.id.tv_video_name).size() == 4);
    }

    private static int rowTop(RecyclerView list, String title) {
        // Top edge of a title's row: equal tops mean the rows sit side by side, and a larger top
        // means the row is lower down.
        return VideoScreens.row(list, title).getTop();
    }

    @Test
    public void gridPutsTheVideosSideBySideAndListOneUnderAnother() {
        VideoMainActivity main = VideoScreens.openMain();
        choose(main, "View as", "Files");
        RecyclerView[] videos = new RecyclerView[1];
        await(() -> (videos[0] = main.findViewById(R.id.video_recyclerview)) != null
                && column(videos[0], R.id.tv_video_name).size() == 4);
        assertTrue(rowTop(videos[0], "Birthday") > rowTop(videos[0], "Alpine Lake"));

        choose(main, "View as", "Grid");
        // In grid, Alpine Lake and Birthday share a row while City Lights wraps below; VideoPrefs
        // stores 0 for grid and 1 for list.
        await(() -> rowTop(videos[0], "Birthday") == rowTop(videos[0], "Alpine Lake"));
        assertTrue(rowTop(videos[0], "City Lights") > rowTop(videos[0], "Alpine Lake"));
        assertEquals(0, VideoPrefs.getInstance().getSubVideoViewType());

        choose(main, "View as", "List");
        await(() -> rowTop(videos[0], "Birthday") > rowTop(videos[0], "Alpine Lake"));
        assertEquals(1, VideoPrefs.getInstance().getSubVideoViewType());
    }
}
