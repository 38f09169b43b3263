/*
 * Starts each test by playing "Alpine Lake" from the Movies folder of a library built in a temp
 * folder, with overlay drawing allowed and the float button pressed. By then playback has moved
 * from VideoPlayActivity into a FloatingVideoView. The tests find that view among the window
 * manager's views, press its buttons or drag it, and read the play state from the AudioController
 * singleton. await is given the conditions that playback must reach, and settle is called after
 * each step before the checks.
 */
package com.prisario.mediaplayer.player.floating;

import static com.prisario.video.activity.VideoScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.video.activity.VideoPlayActivity;
import com.prisario.video.activity.VideoScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class FloatingVideoViewTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private AudioController controller;
    private VideoPlayActivity player;

    @Before
    public void setUp() throws Exception {
        VideoScreens.reset();
        VideoScreens.library(storage.getRoot());
        // Overlay drawing is allowed before the float button is pressed.
        ShadowSettings.setCanDrawOverlays(true);
        player = VideoScreens.play(VideoScreens.openFolder("Movies"), "Alpine Lake");
        controller = AudioController.getInstance();
        player.findViewById(R.id.video_overlay_float).performClick();
        VideoScreens.settle();
    }

    @After
    public void tearDown() throws Exception {
        VideoScreens.tearDown();
    }

    /**
     * The floating window the app added to the window manager, or null.
     */
    private FloatingVideoView floatingWindow() {
        // The shadow window manager lists the views added to it, so this returns the floating
        // window, or null once it has been removed.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view instanceof FloatingVideoView) {
                return (FloatingVideoView) view;
            }
        }
        return null;
    }

    private static void drag(View window, int dx, int dy) {
        // Sends one gesture: down at (50,50), then move and up at (50+dx, 50+dy), 50 ms apart, all
        // sharing the same down time.
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 50, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 50 + dx, 50 + dy, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 50 + dx, 50 + dy, 0));
        VideoScreens.settle();
    }

    @Test
    public void theVideoGoesOnPlayingInTheWindowWhoseButtonsControlItAndItReturnsToFullScreen() {
        FloatingVideoView window = floatingWindow();
        // The full-screen player is finishing while the controller plays on, which shows the video
        // carried on in the window.
        assertTrue(player.isFinishing());
        assertTrue(controller.isPlaying());
        TextView title = window.findViewById(R.id.float_title_text);
        assertEquals("Alpine Lake", title.getText().toString());

        window.findViewById(R.id.float_next).performClick();
        // Next must move playback to "City Lights", and the window's title must follow.
        await(() -> controller.isPlaying() && "City Lights".equals(title.getText().toString()));
        // Pressed while the video plays, the play button pauses it.
        window.findViewById(R.id.float_play).performClick();
        await(() -> !controller.isPlaying());

        window.findViewById(R.id.float_full).performClick();
        VideoScreens.settle();
        // The full-screen button must start VideoPlayActivity, remove the window and clear the
        // floating flag.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), next.getComponent().getClassName());
        assertNull(floatingWindow());
        assertFalse(controller.isVideoFloating());
    }

    @Test
    public void draggingTheWindowOntoTheBottomEdgeClosesItAndStopsPlayback() {
        FloatingVideoView window = floatingWindow();
        int screenHeight = app.getResources().getDisplayMetrics().heightPixels;

        // A drag by the full screen height, starting at y=50, ends past the bottom edge; that must
        // close the window and stop playback.
        drag(window, 0, screenHeight);

        await(() -> !controller.isPlaying());
        assertNull(floatingWindow());
    }
}
