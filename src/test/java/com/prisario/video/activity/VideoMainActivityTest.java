/*
 * Robolectric tests for the video library screens. Each test starts from the library that
 * VideoScreens sets up under a temporary root, which the assertions expect to hold a Camera folder
 * with one video and a Movies folder with three. The tests open the folder list, open Movies, and
 * tap a video. They check folder grouping and labels, the folder's video rows and title, and that
 * the player starts with the folder's videos queued.
 */
package com.prisario.video.activity;

import static com.prisario.video.activity.VideoScreens.await;
import static com.prisario.video.activity.VideoScreens.column;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.player.module.AudioController;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class VideoMainActivityTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        VideoScreens.reset();
        // Lays out the library files under the temporary root, so each test sees the same folders.
        VideoScreens.library(storage.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        VideoScreens.tearDown();
    }

    private String folder(String name) {
        return new File(storage.getRoot(), name).getPath();
    }

    @Test
    public void theScannedVideosShowGroupedByFolder() {
        VideoMainActivity main = Robolectric.buildActivity(VideoMainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerview);

        await(() -> list.getChildCount() == 2);
        assertEquals(List.of("Camera", "Movies"), column(list, R.id.video_folder_item_name));
        // The count takes the singular for one video and is followed by four spaces and the
        // folder's full path.
        assertEquals(List.of("1 video    " + folder("Camera"), "3 videos    " + folder("Movies")),
                column(list, R.id.video_folder_item_path));
    }

    private FolderVideoActivity openMovies() {
        VideoMainActivity main = Robolectric.buildActivity(VideoMainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerview);
        await(() -> list.getChildCount() == 2);
        VideoScreens.row(list, "Movies").performClick();
        // Opens the screen the main screen started next, checked to be FolderVideoActivity.
        return VideoScreens.startNext(main, FolderVideoActivity.class);
    }

    @Test
    public void aFolderOpensItsVideos() {
        FolderVideoActivity folder = openMovies();
        RecyclerView videos = folder.findViewById(R.id.video_recyclerview);

        await(() -> column(videos, R.id.tv_video_name).size() == 3);
        assertEquals(List.of("Alpine Lake", "City Lights", "Harbor Walk"), column(videos, R.id.tv_video_name));
        assertEquals(List.of("3 videos"), column(videos, R.id.tv_video_count));
        assertEquals("Movies", ((Toolbar) folder.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void tappingAVideoOpensThePlayerAndPlaysIt() {
        FolderVideoActivity folder = openMovies();
        RecyclerView videos = folder.findViewById(R.id.video_recyclerview);
        await(() -> column(videos, R.id.tv_video_name).size() == 3);

        VideoScreens.row(videos, "City Lights").performClick();
        VideoPlayActivity player = VideoScreens.startNext(folder, VideoPlayActivity.class);

        AudioController controller = AudioController.getInstance();
        await(() -> controller.isPlaying() && "City Lights".equals(controller.getCurrentMediaItem().getTitle()));
        // All three of the folder's videos are queued, with the tapped one playing.
        assertEquals(3, controller.getQueueSize());
        await(() -> "City Lights".equals(((TextView) player.findViewById(R.id.video_overlay_title)).getText().toString()));
        // The overlay's maximum time reads 02:30 for this video.
        assertEquals("02:30", ((TextView) player.findViewById(R.id.video_overlay_max_time)).getText().toString());
    }
}
