/*
 * Robolectric tests for the video settings screens. Each test checks that a choice persists and
 * that other screens react to it. Setup and teardown match the player tests through VideoScreens,
 * so each test starts from cleared singletons and the same video library. settings() builds a new
 * activity each time it is called, so reading a choice from a second instance shows it was stored
 * and not just shown by the screen that made it.
 */
package com.prisario.video.activity;

import static com.prisario.video.activity.VideoScreens.await;
import static com.prisario.video.activity.VideoScreens.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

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

import java.time.Duration;
import java.util.List;

import app.video.util.VideoPrefs;
import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class VideoSettingsActivityTest {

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

    /**
     * Runs the full activity lifecycle on each call.
     */
    private static VideoSettingsActivity settings() {
        return Robolectric.buildActivity(VideoSettingsActivity.class).setup().get();
    }

    @Test
    public void aSwitchIsKeptAndAnOpenListFollowsIt() {
        FolderVideoActivity folder = VideoScreens.openFolder("Movies");
        RecyclerView videos = folder.findViewById(R.id.video_recyclerview);
        VideoSettingsActivity settings = settings();
        // Suffixes are hidden by default.
        assertFalse(settings.findViewById(R.id.show_suffix_switch).isSelected());

        settings.findViewById(R.id.show_suffix_switch).performClick();

        assertTrue(settings.findViewById(R.id.show_suffix_switch).isSelected());
        // A second, freshly built screen must show the switch still on.
        assertTrue(settings().findViewById(R.id.show_suffix_switch).isSelected());
        // With suffixes on, the folder screen that is already open must update its names to
        // include .mp4, in the listed alphabetical order.
        await(() -> List.of("Alpine Lake.mp4", "City Lights.mp4", "Harbor Walk.mp4")
                .equals(column(videos, R.id.tv_video_name)));
    }

    @Test
    public void turningLastPlayedOffTakesItsRowOffTheFolderList() {
        // Playing Birthday and closing the player gives the main screen a last-played row.
        VideoScreens.play(VideoScreens.openFolder("Camera"), "Birthday").finish();
        VideoMainActivity main = VideoScreens.openMain();
        RecyclerView folders = main.findViewById(R.id.recyclerview);
        await(() -> column(folders, R.id.video_name).equals(List.of("Birthday")));

        settings().findViewById(R.id.show_last_switch).performClick();

        // With the row gone, no video_name text is left and the list holds two children, as many
        // as the Movies and Camera folders.
        await(() -> column(folders, R.id.video_name).isEmpty() && folders.getChildCount() == 2);
        assertFalse(VideoPrefs.getInstance().isShowLastPlayed());
    }

    @Test
    public void startingFromTheBeginningIsKeptAndReplaysALeftVideoFromItsStart() {
        FolderVideoActivity folder = VideoScreens.openFolder("Movies");
        VideoPlayActivity player = VideoScreens.play(folder, "Alpine Lake");
        AudioController controller = AudioController.getInstance();
        // Leaves Alpine Lake 120 s in, so a resume would start there.
        controller.setRepeatMode(120_000, false);
        await(() -> controller.getPlayerPosition() >= 120_000);
        player.finish();
        await(() -> !controller.isPlaying());
        VideoSettingsActivity settings = settings();

        // The resume choice is picked from a bottom-sheet menu.
        settings.findViewById(R.id.layout_resume_play_videos).performClick();
        VideoScreens.clickSheetItem("Start from the beginning");

        assertEquals("Start from the beginning",
                ((TextView) settings().findViewById(R.id.tv_settings_resume_play_select)).getText().toString());
        VideoScreens.settle();
        VideoScreens.play(folder, "Alpine Lake");
        // Under 10 s shows it started from the beginning rather than from the kept 120 s.
        assertTrue("started at " + controller.getPlayerPosition(), controller.getPlayerPosition() < 10_000);
    }

    @Test
    public void theLockTimingChoiceIsKept() {
        VideoActivitySetting lock = Robolectric.buildActivity(VideoActivitySetting.class).setup().get();
        // Locking immediately is the default choice.
        assertTrue(lock.findViewById(R.id.lock_immediately_icon).isSelected());

        lock.findViewById(R.id.lock_later_layout).performClick();

        // A new instance must show the later choice selected and the immediate one cleared.
        VideoActivitySetting again = Robolectric.buildActivity(VideoActivitySetting.class).setup().get();
        assertTrue(again.findViewById(R.id.lock_later_icon).isSelected());
        assertFalse(again.findViewById(R.id.lock_immediately_icon).isSelected());
    }

    private static void doubleTapOnTheRight(View surface) {
        // Both taps land at 90% of the width and mid-height; each lasts 50 ms, and the second
        // begins 150 ms after the first.
        float x = surface.getWidth() * 0.9f;
        float y = surface.getHeight() * 0.5f;
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i < 2; i++) {
            long down = start + i * 150;
            surface.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            surface.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    @Test
    public void aDoubleTapOnTheRightSkipsForwardUntilItsSwitchIsTurnedOff() {
        VideoPlayActivity player = VideoScreens.play(VideoScreens.openFolder("Movies"), "Alpine Lake");
        AudioController controller = AudioController.getInstance();
        View surface = player.findViewById(R.id.surface_overlay_view);
        int start = controller.getPlayerPosition();

        doubleTapOnTheRight(surface);
        // A double tap on the right is expected to skip at least 10 s while playback continues.
        await(() -> controller.getPlayerPosition() >= start + 10_000);
        assertTrue(controller.isPlaying());
        // Two seconds of looper time let the first double tap's handling finish before the switch
        // changes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        settings().findViewById(R.id.double_tap_switch).performClick();
        assertFalse(VideoPrefs.getInstance().isDoubleTap());
        int before = controller.getPlayerPosition();
        doubleTapOnTheRight(surface);

        // With the switch off, the same taps are expected to stop playback and skip less than 5 s.
        await(() -> !controller.isPlaying());
        assertTrue(controller.getPlayerPosition() < before + 5_000);
    }
}
