/*
 * Drives the AudioController singleton through VideoScreens, which each test resets first and
 * tears down after. The cases cover moving on to the next video in the folder and reporting and
 * skipping a video that cannot be opened. They also cover a toast when there is nothing to play
 * and a shuffle that keeps changing the video. await is given the conditions that playback must
 * reach.
 */
package com.prisario.mediaplayer.player.module;

import static com.prisario.video.activity.VideoScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.prisario.video.activity.FolderVideoActivity;
import com.prisario.video.activity.VideoScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.database.FakeVideoStore;
import app.playmode.PlayMode;
import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class AudioControllerTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        VideoScreens.reset();
    }

    @After
    public void tearDown() throws Exception {
        VideoScreens.tearDown();
    }

    @Test
    public void whenAVideoEndsTheNextOfItsFolderPlays() {
        VideoScreens.library(storage.getRoot());
        VideoScreens.play(VideoScreens.openFolder("Movies"), "City Lights");
        AudioController controller = AudioController.getInstance();

        // setRepeatMode is called with 149_000 and false while City Lights plays, and the test
        // then expects Harbor Walk to be playing.
        controller.setRepeatMode(149_000, false);

        await(() -> controller.isPlaying() && "Harbor Walk".equals(controller.getCurrentMediaItem().getTitle()));
    }

    @Test
    public void aVideoThatCannotBeOpenedIsReportedAndSkipped() {
        FakeVideoStore store = VideoScreens.library(storage.getRoot());
        File broken = new File(storage.getRoot(), "Movies/Broken Reel.mp4");
        // A "Broken Reel" entry is added to the store under Movies, and sync makes the folder
        // screen list it.
        store.addVideo(6, broken, 400_000, 80_000, 640, 480);
        VideoScreens.sync();
        FolderVideoActivity folder = VideoScreens.openFolder("Movies");
        AudioController controller = AudioController.getInstance();

        VideoScreens.row(folder.findViewById(R.id.video_recyclerview), "Broken Reel").performClick();
        VideoScreens.startNext(folder, com.prisario.video.activity.VideoPlayActivity.class);

        // Playback must end up on City Lights, with invalid_music as the latest toast.
        await(() -> controller.isPlaying() && "City Lights".equals(controller.getCurrentMediaItem().getTitle()));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_music),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playWithAnEmptyLibrarySaysTheListIsEmpty() {
        // No library is built here, so toggling play must leave the controller stopped and show
        // the list_is_empty toast.
        AudioController controller = AudioController.getInstance();

        controller.togglePlayPause();
        VideoScreens.settle();

        assertFalse(controller.isPlaying());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.list_is_empty),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shuffleKeepsChangingTheVideoAfterEveryOneOfTheFolderHasPlayed() {
        VideoScreens.library(storage.getRoot());
        VideoScreens.play(VideoScreens.openFolder("Movies"), "City Lights");
        AudioController controller = AudioController.getInstance();
        // With the play mode built from (0, 1), three playNext calls in a row must each change the
        // title.
        controller.setPlayMode(PlayMode.create(0, 1));

        // Each step compares the title before and after playNext, and the "step n" message names
        // the step that failed. Every step waits for playback before the next one starts.
        for (int i = 0; i < 3; i++) {
            String before = controller.getCurrentMediaItem().getTitle();
            controller.playNext();
            VideoScreens.settle();
            assertNotEquals("step " + (i + 1), before, controller.getCurrentMediaItem().getTitle());
            await(controller::isPlaying);
        }
    }
}
