/*
 * Checks that the player's subtitle can be dragged up and down and that the drag offset is kept
 * for the video. Setup writes a video and an .srt file of the same name beside it, with one line
 * shown from 1 s to 9 s, and queues the video. Each test starts the player, waits until the
 * subtitle is loaded and shown at 1.5 s, then sends a synthetic touch sequence to the drag layout.
 * The offset must become the view's translation and the item's stored position, which is saved to
 * the database and restored by a new player. The offset must also stay inside the layout and must
 * not change while the player is locked.
 */
package com.prisario.mediaplayer.subtitle.view;

import static app.core.video.subtitle.loader.SubtitleFixture.playAt;
import static app.core.video.subtitle.loader.SubtitleFixture.queue;
import static app.core.video.subtitle.loader.SubtitleFixture.startPlayer;
import static app.core.video.subtitle.loader.SubtitleFixture.video;
import static app.core.video.subtitle.loader.SubtitleFixture.waitUntil;
import static app.core.video.subtitle.loader.SubtitleFixture.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.video.activity.VideoPlayActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import app.core.video.subtitle.loader.SubtitleFixture;
import app.database.MediaDao;
import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class SubtitleDragLayoutTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private MediaItem movie;

    @Before
    public void playAVideoWithSubtitle() throws Exception {
        SubtitleFixture.reset();
        File dir = temp.newFolder("Movies");
        movie = video(dir, "Bridge.mp4");
        write(new File(dir, "Bridge.srt"), "1\n00:00:01,000 --> 00:00:09,000\nOn the bridge\n");
        queue(movie);
    }

    /**
     * Seeks to 1500 ms, inside the line's 1000–9000 ms span, then advances the main looper by 100
     * ms so the posted work that shows the line can run before the view is measured.
     */
    private static SubtitleView showLine(VideoPlayActivity player) throws InterruptedException {
        SubtitleView subtitle = player.findViewById(R.id.player_subtitle_view);
        waitUntil("the subtitle is loaded", subtitle::hasSubtitle);
        playAt(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return subtitle;
    }

    /**
     * Sends DOWN, a MOVE halfway, a MOVE to the target and UP, 20 ms apart with one shared down
     * time. For example, from 500 to 300 the y values are 500, 400, 300, 300.
     */
    private static void drag(SubtitleDragLayout layout, float x, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {fromY, fromY + (toY - fromY) / 2, toY, toY};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(now, now + i * 20, actions[i], x, ys[i], 0);
            layout.dispatchTouchEvent(event);
            // Each obtained event goes back to the pool once it has been dispatched.
            event.recycle();
        }
        // Runs any work the drag posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSubtitleDraggedUpStaysThereForTheVideo() throws Exception {
        VideoPlayActivity player = startPlayer();
        SubtitleView subtitle = showLine(player);
        SubtitleDragLayout layout = player.findViewById(R.id.player_subtitle_drag_layout);
        // The drag starts in the middle of the subtitle so that the DOWN event lands on it.
        float middle = (subtitle.getTop() + subtitle.getBottom()) / 2f;

        drag(layout, subtitle.getWidth() / 2f, middle, middle - 200);

        assertEquals(-200f, subtitle.getTranslationY(), 0.5f);
        // The stored position on the item changes at once, but the database write is asynchronous,
        // so it is waited for.
        assertEquals(-200, movie.getLrcPosition());
        waitUntil("the place is saved", () -> MediaDao.getMediaItemByPath(movie.getPath()).getLrcPosition() == -200);
        SubtitleView again = showLine(startPlayer());
        assertEquals(-200f, again.getTranslationY(), 0.5f);
    }

    @Test
    public void aDragNeverTakesTheSubtitleOffTheScreenNorMovesItWhileLocked() throws Exception {
        VideoPlayActivity player = startPlayer();
        SubtitleView subtitle = showLine(player);
        SubtitleDragLayout layout = player.findViewById(R.id.player_subtitle_drag_layout);
        float middle = (subtitle.getTop() + subtitle.getBottom()) / 2f;

        // Drags 5000 px down, far past the bottom. The most the view can move is the layout height
        // minus its bottom; for example, a bottom at 600 in an 800 px layout leaves 200.
        drag(layout, subtitle.getWidth() / 2f, middle, middle + 5000);
        assertEquals(layout.getHeight() - subtitle.getBottom(), subtitle.getTranslationY(), 0.5f);
        // Makes sure there was room to move, so the clamp is really exercised.
        assertTrue(subtitle.getTranslationY() > 0);

        float moved = subtitle.getTranslationY();
        player.onLockChanged(true);
        // While locked, a drag from the subtitle's moved middle up to the top must leave the
        // translation where it was.
        drag(layout, subtitle.getWidth() / 2f, middle + moved, 0);
        assertEquals(moved, subtitle.getTranslationY(), 0.5f);
    }
}
