/*
 * Robolectric tests that drive the video player the way a user would. Each test builds a fresh
 * library in a temporary folder through VideoScreens, opens a folder's screen and taps a video to
 * start the player. It then taps overlay buttons, sends synthetic touch drags or picks menu
 * choices, and waits with await until the shared AudioController and the views reach the expected
 * state. setUp fetches the controller only after reset has nulled the static instance fields, so
 * the controller belongs to the current run. Where timers matter, the tests advance simulated time
 * on the main looper.
 */
package com.prisario.video.activity;

import static com.prisario.video.activity.VideoScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.PlayerEngine;
import com.prisario.music.activity.EffectScreens;
import com.prisario.music.model.player.module.PlaybackFixture;
import com.prisario.music.view.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

import app.core.skin.theme.ThemeManager;
import app.database.FakeVideoStore;
import app.video.util.ClickGuard;
import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    /**
     * Root for the simulated external storage; the Movies and Camera folders are paths under it,
     * and JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /**
     * Read by every test and its lambdas; assigned in setUp after the singletons are cleared, so
     * it is not the previous test's controller.
     */
    private AudioController controller;

    @Before
    public void setUp() throws Exception {
        // The order matters: reset clears the static singletons, library registers the fake store
        // and syncs it, and only then is the controller fetched.
        VideoScreens.reset();
        VideoScreens.library(storage.getRoot());
        controller = AudioController.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        // Pauses any playing video so its progress timer stops, then clears the singletons again
        // before the next test.
        VideoScreens.tearDown();
    }

    /**
     * The overlay title can update later than the controller's current item, so the tests wait on
     * the two separately.
     */
    private static String title(VideoPlayActivity player) {
        return ((TextView) player.findViewById(R.id.video_overlay_title)).getText().toString();
    }

    private static void tap(VideoPlayActivity player, int id) {
        // Zeroes ClickGuard's static lastClickTime before each tap, because taps in a test come
        // within milliseconds of simulated time of one another.
        ReflectionHelpers.setStaticField(ClickGuard.class, "lastClickTime", 0L);
        player.findViewById(id).performClick();
    }

    @Test
    public void playPauseAndNextInThePlayer() {
        // The play button is selected while playing, so each toggle is checked on both the
        // controller and the button.
        VideoPlayActivity player = VideoScreens.play(VideoScreens.openFolder("Movies"), "Alpine Lake");
        await(() -> player.findViewById(R.id.video_overlay_play).isSelected());

        tap(player, R.id.video_overlay_play);
        await(() -> !controller.isPlaying() && !player.findViewById(R.id.video_overlay_play).isSelected());

        tap(player, R.id.video_overlay_play);
        await(() -> controller.isPlaying() && player.findViewById(R.id.video_overlay_play).isSelected());

        // In the Movies order, City Lights follows Alpine Lake.
        tap(player, R.id.video_overlay_next);
        await(() -> controller.isPlaying() && "City Lights".equals(controller.getCurrentMediaItem().getTitle()));
        await(() -> "City Lights".equals(title(player)));
    }

    /**
     * The qualifier gives a 200dp by 470dp portrait screen for the wrap check.
     */
    @Test
    @Config(qualifiers = "w200dp-h470dp")
    public void theFirstPlaysHelpAndThePlayingVideosNameAreReadable() {
        // A screen too narrow for the two side hints to stand on one line each: they wrap apart.
        FolderVideoActivity folder = VideoScreens.openFolder("Movies");
        VideoPlayActivity player = VideoScreens.play(folder, "Alpine Lake");
        // The help is searched in the whole window's decor view rather than in one content layout.
        View help = player.getWindow().getDecorView();
        Rect brightness = bounds(VideoScreens.findText(help, player.getString(R.string.video_help_brightness)));
        Rect volume = bounds(VideoScreens.findText(help, player.getString(R.string.video_help_volume)));
        // Both hints need a nonzero area first; two empty rectangles would never intersect, and
        // the overlap check would pass for nothing.
        assertFalse(brightness.isEmpty() || volume.isEmpty());
        assertFalse(Rect.intersects(brightness, volume));

        // The row of the video now playing is the one checked: its text colour must become the
        // theme colour and be fully opaque.
        TextView playing = (TextView) VideoScreens.findText(folder.findViewById(R.id.video_recyclerview), "Alpine Lake");
        await(() -> ThemeManager.getInstance().getCurrentTheme().getThemeColor() == playing.getCurrentTextColor());
        assertEquals(0xFF, Color.alpha(playing.getCurrentTextColor()));
    }

    /**
     * Screen rectangle from the view's on-screen origin plus its size; an origin of (10, 40) with
     * size 100 by 20 gives Rect(10, 40, 110, 60).
     */
    private static Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    @Test
    public void nextWithTheOnlyVideoOfAFolderSaysThereIsNoneAndKeepsPlaying() {
        // Camera lists only Birthday, since tiny.mp4 is too small to list, so next has no video to
        // go to.
        VideoPlayActivity player = VideoScreens.play(VideoScreens.openFolder("Camera"), "Birthday");

        tap(player, R.id.video_overlay_next);
        // Lets the toast and the player's posted work run before the asserts.
        VideoScreens.settle();

        assertEquals(player.getString(R.string.video_player_next_no_more_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(controller.isPlaying());
        assertEquals("Birthday", controller.getCurrentMediaItem().getTitle());
    }

    @Test
    public void aVideoLeftMidwayResumesWhereItWasLeft() {
        FolderVideoActivity folder = VideoScreens.openFolder("Movies");
        VideoPlayActivity player = VideoScreens.play(folder, "Alpine Lake");
        controller.setRepeatMode(120_000, false);
        // The controller reports a seek's target at once; the kept place is where the player got.
        await(() -> PlaybackFixture.lastPlayer().getCurrentPosition() >= 120_000);

        // Finishing the player ends playback; waiting for that gives the kept position time to be
        // stored before the row is read.
        player.finish();
        await(() -> !controller.isPlaying());
        // The kept place (40% of five minutes) reaches the folder's row once its list reloads.
        RecyclerView videos = folder.findViewById(R.id.video_recyclerview);
        // The pattern accepts 40% to 49%, leaving room for playback running on past 120 s before
        // the player closed.
        await(() -> ((TextView) VideoScreens.row(videos, "Alpine Lake").findViewById(R.id.percent)).getText().toString().matches("4\\d%"));

        // Reopened from the same folder screen, so the resume comes from the kept position and not
        // from a fresh list.
        VideoScreens.play(folder, "Alpine Lake");
        // The player seeks to the kept position once the video is open.
        await(() -> controller.getPlayerPosition() >= 120_000 && controller.getPlayerPosition() < 130_000);
    }

    /**
     * Drags a finger across the view in the given number of equal moves, from and to fractions of
     * its width and height (no move is a tap).
     */
    private static void swipe(View view, float fromX, float fromY, float toX, float toY, int moves) {
        float w = view.getWidth();
        float h = view.getHeight();
        // Each move comes 10 ms after the one before it, and the up event 10 ms after the last
        // move.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX * w, fromY * h, 0));
        for (int i = 1; i <= moves; i++) {
            // Moves are evenly spaced; from 0.2 to 0.7 in five moves on a 1000 px wide view, they
            // land at x = 300, 400, 500, 600 and 700.
            float x = (fromX + (toX - fromX) * i / moves) * w;
            float y = (fromY + (toY - fromY) * i / moves) * h;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // With moves at zero the loop is skipped, so down and up fall on the same point, 10 ms
        // apart.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + moves * 10 + 10, MotionEvent.ACTION_UP,
                toX * w, toY * h, 0));
        // Runs what the gesture posted before the caller reads any state.
        VideoScreens.settle();
    }

    private static void assertPosition(int from, int to) {
        int position = AudioController.getInstance().getPlayerPosition();
        // Bounds are inclusive, and a failure message shows the actual position.
        assertTrue("at " + position, position >= from && position <= to);
    }

    @Test
    public void draggingTheSeekBarSeeksThere() {
        VideoPlayActivity player = VideoScreens.play(VideoScreens.openFolder("Movies"), "Alpine Lake");
        // A tap on the video brings up the controls.
        swipe(player.findViewById(R.id.surface_overlay_view), 0.5f, 0.5f, 0.5f, 0.5f, 0);
        View overlay = player.findViewById(R.id.video_overlay_view);
        await(() -> overlay.getVisibility() == View.VISIBLE);
        View bar = player.findViewById(R.id.video_overlay_seek);
        // Waits for layout to give the bar a width, because swipe scales its fractions by that
        // width.
        await(() -> bar.getWidth() > 0);

        // From 10% to 50% of the bar on the 300 s video should land near 150 s, hence the 140 to
        // 160 s range and a shown time of 02:xx.
        swipe(bar, 0.1f, 0.5f, 0.5f, 0.5f, 4);

        await(() -> controller.getPlayerPosition() >= 140_000);
        assertPosition(140_000, 160_000);
        assertTrue(controller.isPlaying());
        await(() -> ((TextView) player.findViewById(R.id.video_overlay_current_time)).getText().toString().startsWith("02:"));
    }

    @Test
    public void previousPlaysTheVideoBefore() {
        VideoPlayActivity player = VideoScreens.play(VideoScreens.openFolder("Movies"), "City Lights");

        // City Lights follows Alpine Lake in Movies, so previous from it should play Alpine Lake.
        tap(player, R.id.video_overlay_previous);

        await(() -> controller.isPlaying() && "Alpine Lake".equals(controller.getCurrentMediaItem().getTitle()));
        await(() -> "Alpine Lake".equals(title(player)));
    }

    @Test
    public void aSidewaysSwipeSeeksAndAnUpwardSwipeOnTheRightRaisesTheVolume() {
        VideoPlayActivity player = VideoScreens.play(VideoScreens.openFolder("Movies"), "Alpine Lake");
        View surface = player.findViewById(R.id.surface_overlay_view);
        // Read after play returns, so the seek is measured from wherever playback already is.
        int start = controller.getPlayerPosition();

        // Half the width to the right is 30 s on an upright screen.
        swipe(surface, 0.2f, 0.5f, 0.7f, 0.5f, 5);
        await(() -> controller.getPlayerPosition() >= start + 30_000);
        // The 4 s above the 30 s jump leave room for playback advancing while the swipe and the
        // wait run.
        assertPosition(start + 30_000, start + 34_000);

        int volume = PlayerEngine.getInstance().getVolume();
        // Each tenth of the height is one step.
        swipe(surface, 0.8f, 0.9f, 0.8f, 0.42f, 4);
        // From 0.9 to 0.42 is 0.48 of the height, which is four whole steps; the swipe runs at 0.8
        // of the width, on the right side.
        assertEquals(volume + 4, PlayerEngine.getInstance().getVolume());
    }

    @Test
    public void aSpeedPickedInItsPanelIsApplied() {
        VideoPlayActivity player = VideoScreens.play(VideoScreens.openFolder("Movies"), "Alpine Lake");

        tap(player, R.id.video_overlay_speed);
        VideoScreens.settle();
        // The third choice in the speed panel is expected to be 2.0x.
        tap(player, R.id.tv_speed3);

        // A delta of zero demands the exact rate.
        assertEquals(2.0f, controller.getPlaybackSpeed(), 0f);
        assertEquals("2.0X", ((TextView) player.findViewById(R.id.video_overlay_speed)).getText().toString());
    }

    @Test
    public void abRepeatKeepsPlayingBetweenTheTwoPoints() {
        VideoPlayActivity player = VideoScreens.play(VideoScreens.openFolder("Movies"), "Alpine Lake");
        // Turning on AB repeat from the player's menu is expected to show the A-B bar.
        VideoScreens.tapInPlayerMenu(player, player.getString(R.string.video_player_ab_repeat));
        View bar = player.findViewById(R.id.video_ab_view);
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Point A is set by moving playback to 10 s and tapping A; point B is then set at 20 s.
        controller.setRepeatMode(10_000, false);
        await(() -> controller.getPlayerPosition() >= 10_000);
        VideoScreens.findText(bar, "A").performClick();
        controller.setRepeatMode(20_000, false);
        await(() -> controller.getPlayerPosition() >= 20_000);
        VideoScreens.findText(bar, "B").performClick();

        // Once B is set, playback is expected to jump back near A, below 12 s.
        await(() -> controller.getPlayerPosition() < 12_000);
        // Played past B, it goes back to A by itself.
        controller.setRepeatMode(19_000, false);
        await(() -> controller.getPlayerPosition() >= 19_000);
        await(() -> controller.getPlayerPosition() < 12_000);
        assertTrue(controller.isPlaying());
        // Closing the bar must hide it and leave the controller out of video mode.
        VideoScreens.findText(bar, "Close").performClick();
        assertFalse(controller.isVideoMode());
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void aLockedScreenIgnoresSwipesUntilUnlocked() {
        VideoPlayActivity player = VideoScreens.play(VideoScreens.openFolder("Movies"), "Alpine Lake");
        View surface = player.findViewById(R.id.surface_overlay_view);

        // Tapping the unlocked icon locks the screen: a toast shows, the locked icon appears and
        // the bottom controls go away.
        tap(player, R.id.video_overlay_unlocked);
        assertEquals(player.getString(R.string.video_play_lock), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, player.findViewById(R.id.video_overlay_locked).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.video_overlay_bottom).getVisibility());
        // The same half-width swipe that seeks 30 s when unlocked must leave the position within
        // the first 10 s while locked.
        swipe(surface, 0.2f, 0.5f, 0.7f, 0.5f, 5);
        assertPosition(0, 10_000);

        // Unlocking brings the bottom controls back and lets the swipe seek again.
        tap(player, R.id.video_overlay_locked);
        assertEquals(View.VISIBLE, player.findViewById(R.id.video_overlay_bottom).getVisibility());
        swipe(surface, 0.2f, 0.5f, 0.7f, 0.5f, 5);
        await(() -> controller.getPlayerPosition() >= 30_000);
    }

    @Test
    public void theSleepTimerStopsPlaybackWhenItsTimeIsUp() {
        // The 30-minute film outlasts the 10-minute timer, so the timer and not the video's end is
        // what stops playback.
        VideoPlayActivity player = playLongFilm();

        VideoScreens.tapInPlayerMenu(player, player.getString(R.string.video_player_sleep_10));
        assertEquals(player.getString(R.string.sleep_mode_tips, "10"), ShadowToast.getTextOfLatestToast());
        // Within the countdown's first ten seconds, the label reads 09:5x.
        await(() -> ((TextView) player.findViewById(R.id.tv_timing)).getText().toString().startsWith("09:5"));

        // Advances simulated main-looper time by the whole ten minutes so the countdown ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        VideoScreens.settle();

        await(() -> !controller.isPlaying());
        // The stop should come about 600 s in, ten minutes after the start, give or take 10 s.
        assertPosition(590_000, 610_000);
    }

    @Test
    public void choosingAnotherSleepTimeWhileOneRunsStopsPlaybackOnlyOnce() {
        VideoPlayActivity player = playLongFilm();
        VideoScreens.tapInPlayerMenu(player, player.getString(R.string.video_player_sleep_30));
        // The choices fall 1050 ms apart (tapInPlayerMenu lets 300 ms pass on each side of a
        // choice), so a tick left from the first countdown would come 950 ms after the second ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        VideoScreens.tapInPlayerMenu(player, player.getString(R.string.video_player_sleep_10));

        // This reaches the end of the second countdown exactly; the user then plays on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10).minusMillis(300));
        await(() -> !controller.isPlaying());
        // The user resumes; the two seconds that follow pass the moment a leftover tick of the
        // first countdown would fall.
        tap(player, R.id.video_overlay_play);
        await(controller::isPlaying);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        VideoScreens.settle();

        assertTrue("the timer stopped playback a second time", controller.isPlaying());
    }

    @Test
    public void theQueueDialogsRemoveButtonDropsThatVideoAndKeepsThePlayingOne() {
        FolderVideoActivity folder = VideoScreens.openFolder("Movies");
        // The kept position is per video, so the queue checks rely on Alpine Lake starting from
        // the Movies list.
        VideoPlayActivity player = VideoScreens.play(folder, "Alpine Lake");
        // Played as audio, the folder's audio bar opens the queue.
        VideoScreens.tapInPlayerMenu(player, player.getString(R.string.video_player_audio_text));
        ReflectionHelpers.setStaticField(ClickGuard.class, "lastClickTime", 0L);
        // The same ClickGuard reset that tap does, needed because this button lives on the folder
        // screen, not the player.
        folder.findViewById(R.id.video_to_audio_list).performClick();
        VideoScreens.settle();
        // The queue is shown in the latest dialog; City Lights must be listed before it is
        // removed.
        RecyclerView rows = VideoScreens.latestDialog().findViewById(R.id.current_list_listview);
        assertTrue(VideoScreens.column(rows, R.id.current_list_music_title).contains("City Lights"));

        VideoScreens.row(rows, "City Lights").findViewById(R.id.current_list_remove).performClick();
        VideoScreens.settle();

        // Both the controller's queue and the dialog's rows must lose City Lights while Alpine
        // Lake keeps playing.
        List<String> queued = VideoScreens.titles(controller.getMediaList(false));
        assertFalse(queued.toString(), queued.contains("City Lights"));
        assertFalse(VideoScreens.column(rows, R.id.current_list_music_title).contains("City Lights"));
        assertEquals("Alpine Lake", controller.getCurrentMediaItem().getTitle());
        assertTrue(controller.isPlaying());
    }

    @Test
    public void aVolumeDragInThePlayersMenuThatWandersDownStaysWithTheBarInsteadOfScrollingTheMenu() {
        VideoPlayActivity player = VideoScreens.play(VideoScreens.openFolder("Movies"), "Alpine Lake");
        // Opens the player's settings panel, which holds the volume bar.
        tap(player, R.id.video_overlay_setting);
        VideoScreens.settle();
        SeekBar volume = player.findViewById(R.id.voice_seekbar);

        // The bar must reach its maximum even though the drag drifts downward, instead of the
        // panel taking the gesture.
        EffectScreens.dragToTheEndWandering(player, volume, 40);

        assertEquals(volume.getMax(), volume.getProgress());
    }

    /**
     * Plays a 30-minute video added to the Movies folder, long enough for the sleep timer.
     */
    private VideoPlayActivity playLongFilm() {
        // Calling library again on the same root returns a store that the extra video can be added
        // to; id 6 follows the five ids library uses.
        FakeVideoStore store = VideoScreens.library(storage.getRoot());
        // 1 800 000 ms is 30 minutes.
        VideoScreens.addVideo(store, 6, new File(storage.getRoot(), "Movies"), "Long Film.mp4", 4_000_000, 1_800_000);
        // A second sync so the Movies screen lists the new file.
        VideoScreens.sync();
        VideoPlayActivity player = VideoScreens.play(VideoScreens.openFolder("Movies"), "Long Film");
        return player;
    }
}
