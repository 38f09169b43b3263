/*
 * Tests the subtitle panel that VideoPlayActivity opens over a playing video. Text size, colour
 * and bold picked there are applied to SubtitleView and carry over to a newly started player. The
 * offset buttons and typed offsets move cue timing, are truncated and capped, and are stored on
 * the MediaItem and later saved through MediaDao. Switching to the next video shows that video's
 * offset and still saves the offset just set on the previous one. SubtitleFixture helpers create
 * video items, queue them, start the player, seek the position and poll for conditions.
 */
package com.prisario.video.mode.video.view;

import static app.core.video.subtitle.loader.SubtitleFixture.idle;
import static app.core.video.subtitle.loader.SubtitleFixture.playAt;
import static app.core.video.subtitle.loader.SubtitleFixture.queue;
import static app.core.video.subtitle.loader.SubtitleFixture.startPlayer;
import static app.core.video.subtitle.loader.SubtitleFixture.tap;
import static app.core.video.subtitle.loader.SubtitleFixture.video;
import static app.core.video.subtitle.loader.SubtitleFixture.waitUntil;
import static app.core.video.subtitle.loader.SubtitleFixture.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.subtitle.view.SubtitleView;
import com.prisario.video.activity.VideoPlayActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import app.core.video.subtitle.loader.SubtitleFixture;
import app.database.MediaDao;
import app.video.util.ClickGuard;
import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class SubtitleOverlayTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Kept in a field so the assertions can read its lrcOffset and look it up by path in MediaDao.
     */
    private MediaItem movie;

    @Before
    public void freshSingletons() throws Exception {
        // Clears SubtitleFixture's shared state before each test.
        SubtitleFixture.reset();
    }

    /**
     * Writes Harbour.srt beside Harbour.mp4 with one cue from 1000 to 2500 ms; the test expects
     * the player to pick up this same-named file.
     */
    private VideoPlayActivity playWithSubtitle() throws Exception {
        File dir = temp.newFolder("Movies");
        movie = video(dir, "Harbour.mp4");
        write(new File(dir, "Harbour.srt"), "1\n00:00:01,000 --> 00:00:02,500\nAt the harbour\n");
        queue(movie);
        VideoPlayActivity player = startPlayer();
        // Subtitle loading is asynchronous, so the panel is opened only once the view holds the
        // subtitle.
        waitUntil("the subtitle is loaded", ((SubtitleView) player.findViewById(R.id.player_subtitle_view))::hasSubtitle);
        player.showSubtitleDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return player;
    }

    /**
     * Queues the videos, plays the first and opens its subtitle panel.
     */
    private static VideoPlayActivity openSubtitles(MediaItem... videos) throws Exception {
        queue(videos);
        VideoPlayActivity player = startPlayer();
        player.showSubtitleDialog();
        idle();
        return player;
    }

    /**
     * Converts a size in sp to pixels with the view's display metrics, the unit
     * TextView.getTextSize returns.
     */
    private static float sp(View view, int size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, view.getResources().getDisplayMetrics());
    }

    @Test
    public void theSubtitleStylePickedInThePlayerIsAppliedAndKept() throws Exception {
        VideoPlayActivity player = playWithSubtitle();
        SubtitleView subtitle = player.findViewById(R.id.player_subtitle_view);
        assertEquals("Harbour.srt", ((TextView) player.findViewById(R.id.subtitle_title)).getText().toString());
        // Before any change the subtitle is 18 sp.
        assertEquals(sp(subtitle, 18), subtitle.getTextSize(), 0.01f);

        View size = player.findViewById(R.id.subtitle_size_select);
        // A tap at x=0 picks the first step of the size bar, which the assertions below expect to
        // be 14 sp.
        tap(size, 0, size.getHeight() / 2f);
        View colors = player.findViewById(R.id.subtitle_color_select);
        // 3.5/9 of the width is the middle of the fourth of nine equal slots, which the test
        // expects to be colour 0xffef5350.
        tap(colors, colors.getWidth() * 3.5f / 9, colors.getHeight() / 2f);
        player.findViewById(R.id.subtitle_select_box).performClick();
        // 1500 ms falls inside the 1000–2500 ms cue, so styled text is on screen.
        playAt(1500);

        assertEquals(sp(subtitle, 14), subtitle.getTextSize(), 0.01f);
        assertEquals(0xffef5350, subtitle.getCurrentTextColor());
        assertEquals(Typeface.BOLD, subtitle.getTypeface().getStyle() & Typeface.BOLD);

        // A second player reads the stored choices and shows the same size and colour.
        SubtitleView next = startPlayer().findViewById(R.id.player_subtitle_view);
        assertEquals(sp(next, 14), next.getTextSize(), 0.01f);
        assertEquals(0xffef5350, next.getCurrentTextColor());
    }

    @Test
    public void theOffsetShiftsTheLinesAndIsSavedForTheVideo() throws Exception {
        VideoPlayActivity player = playWithSubtitle();
        SubtitleView subtitle = player.findViewById(R.id.player_subtitle_view);
        EditText offset = player.findViewById(R.id.subtitle_offset_time);
        // The offset is shown in seconds with one decimal.
        assertEquals("0.0", offset.getText().toString());

        player.findViewById(R.id.subtitle_offset_plus).performClick();
        player.findViewById(R.id.subtitle_offset_plus).performClick();
        // Each plus click adds 0.1 s: two clicks give 0.2.
        assertEquals("0.2", offset.getText().toString());
        // A +0.2 s offset moves the cue start from 1000 to 1200 ms, so it is blank at 1100 and
        // shown at 1200.
        playAt(1100);
        assertEquals("", subtitle.getText().toString());
        playAt(1200);
        assertEquals("At the harbour", subtitle.getText().toString());

        // ".55" is truncated, not rounded, to 0.5 and stored as 500 ms.
        offset.setText(".55");
        assertEquals("0.5", offset.getText().toString());
        assertEquals(500, movie.getLrcOffset());
        // A negative offset moves the start earlier, to 500 ms, so the cue shows at 600.
        offset.setText("-0.5");
        playAt(600);
        assertEquals("At the harbour", subtitle.getText().toString());
        // 12345 is capped at 9999.0, stored as 9,999,000 ms.
        offset.setText("12345");
        assertEquals("9999.0", offset.getText().toString());
        assertEquals(9_999_000, movie.getLrcOffset());

        // Advances the main looper by 3 s before polling the database, since the save is not
        // immediate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil("the offset is saved", () -> MediaDao.getMediaItemByPath(movie.getPath()).getLrcOffset() == 9_999_000);
    }

    @Test
    public void afterNextTheBoxShowsTheNextVideosOffsetAndTheOffsetSetJustBeforeIsSaved() throws Exception {
        File dir = temp.newFolder("Movies");
        movie = video(dir, "Harbour.mp4");
        MediaItem lighthouse = video(dir, "Lighthouse.mp4");
        VideoPlayActivity player = openSubtitles(movie, lighthouse);
        EditText offset = player.findViewById(R.id.subtitle_offset_time);
        // Three plus clicks give 0.3 s, which should be saved as 300 ms.
        for (int i = 0; i < 3; i++) {
            player.findViewById(R.id.subtitle_offset_plus).performClick();
        }
        assertEquals("0.3", offset.getText().toString());

        playNextAndOpenSubtitles(player, lighthouse);
        // The panel now shows Lighthouse's own offset, not the one carried over from Harbour.
        assertEquals("0.0", offset.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil("the first video's offset is saved", () -> MediaDao.getMediaItemByPath(movie.getPath()).getLrcOffset() == 300);
        // Harbour's offset did not leak into Lighthouse's stored row.
        assertEquals(0, MediaDao.getMediaItemByPath(lighthouse.getPath()).getLrcOffset());
    }

    @Test
    public void aVideoWithoutSubtitleOffersNoStyle() throws Exception {
        // No .srt is written beside Plain.mp4, so the video has no subtitle.
        movie = video(temp.newFolder("Movies"), "Plain.mp4");
        VideoPlayActivity player = openSubtitles(movie);

        assertEquals(player.getString(R.string.video_subtitle_none),
                ((TextView) player.findViewById(R.id.subtitle_title)).getText().toString());
        // The style settings are hidden and the download option is offered instead.
        assertEquals(View.GONE, player.findViewById(R.id.subtitle_setting_container).getVisibility());
        assertTrue(player.findViewById(R.id.subtitle_download).isShown());
    }

    @Test
    public void offsetsChangedForTwoVideosWithinThreeSecondsAreBothSaved() throws Exception {
        File dir = temp.newFolder("Movies");
        movie = video(dir, "Harbour.mp4");
        MediaItem lighthouse = video(dir, "Lighthouse.mp4");
        VideoPlayActivity player = openSubtitles(movie, lighthouse);
        // Harbour gets 100 ms; Lighthouse then gets 200 ms within the same 3 s, and both rows must
        // hold their own value.
        player.findViewById(R.id.subtitle_offset_plus).performClick();

        playNextAndOpenSubtitles(player, lighthouse);
        player.findViewById(R.id.subtitle_offset_plus).performClick();
        player.findViewById(R.id.subtitle_offset_plus).performClick();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil("the second video's offset is saved", () -> MediaDao.getMediaItemByPath(lighthouse.getPath()).getLrcOffset() == 200);
        waitUntil("the first video's offset is saved", () -> MediaDao.getMediaItemByPath(movie.getPath()).getLrcOffset() == 100);
    }

    /**
     * Taps next on the player's overlay and, once the next video plays, opens its subtitle panel.
     */
    private static void playNextAndOpenSubtitles(VideoPlayActivity player, MediaItem next) throws InterruptedException {
        // Zeroes ClickGuard's static lastClickTime so that the timing of earlier clicks in the
        // test cannot affect this one.
        ReflectionHelpers.setStaticField(ClickGuard.class, "lastClickTime", 0L);
        player.findViewById(R.id.video_overlay_next).performClick();
        // Compares by identity: the controller's current item must be the same object that was
        // queued.
        waitUntil("the next video plays", () -> AudioController.getInstance().getCurrentMediaItem() == next);
        player.showSubtitleDialog();
        idle();
    }
}
