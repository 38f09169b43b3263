/*
 * Checks which subtitle the video player loads and which line it shows at a given playback time.
 * Each test writes the video and subtitle files into a temporary folder and queues the items
 * through SubtitleFixture. It then starts the player activity and waits until its SubtitleView
 * reports a loaded subtitle. After that it seeks with playAt and reads the text the view shows at
 * that moment.
 */
package app.core.video.subtitle.loader;

import static app.core.video.subtitle.loader.SubtitleFixture.playAt;
import static app.core.video.subtitle.loader.SubtitleFixture.queue;
import static app.core.video.subtitle.loader.SubtitleFixture.startPlayer;
import static app.core.video.subtitle.loader.SubtitleFixture.video;
import static app.core.video.subtitle.loader.SubtitleFixture.waitUntil;
import static app.core.video.subtitle.loader.SubtitleFixture.write;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.subtitle.view.SubtitleView;
import com.prisario.video.activity.VideoPlayActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.core.video.event.item.VideoChangedEvent;
import bus.EventBus;
import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class SubtitleLoaderTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void freshSingletons() throws Exception {
        // Runs before every test so that no queue or loaded subtitle from an earlier test can
        // change the result of this one.
        SubtitleFixture.reset();
    }

    /**
     * The subtitle is loaded after the activity starts, so this polls hasSubtitle before any test
     * reads text from the view.
     */
    private static SubtitleView subtitleOf(VideoPlayActivity player) throws InterruptedException {
        SubtitleView view = player.findViewById(R.id.player_subtitle_view);
        waitUntil("the subtitle is loaded", view::hasSubtitle);
        return view;
    }

    /**
     * Seeks playback to ms and then returns the view's text. An empty string means no cue covers
     * that moment.
     */
    private static String shownAt(TextView view, int ms) {
        playAt(ms);
        return view.getText().toString();
    }

    @Test
    public void aSubtitleBesideTheVideoShowsEachLineAtItsTime() throws Exception {
        File dir = temp.newFolder("Movies");
        MediaItem movie = video(dir, "Holiday.mp4");
        write(new File(dir, "Holiday.srt"), "1\n00:00:01,000 --> 00:00:02,500\nHello there\n\n"
                + "2\n00:00:03,000 --> 00:00:05,000\nTwo lines\nof text\n");
        queue(movie);

        SubtitleView view = subtitleOf(startPlayer());

        // A cue shows from its start time up to, but not including, its end time. Nothing shows at
        // 500 ms, before the first cue. The text appears at 1000 ms and is still there at 2499 ms,
        // then it is gone at 2500 ms. A cue with two lines keeps its line break.
        assertEquals("", shownAt(view, 500));
        assertEquals("Hello there", shownAt(view, 1000));
        assertEquals("Hello there", shownAt(view, 2499));
        assertEquals("", shownAt(view, 2500));
        assertEquals("Two lines\nof text", shownAt(view, 4000));
        assertEquals("", shownAt(view, 5000));
    }

    @Test
    public void theSubtitleChosenForTheVideoWinsOverTheOneBesideItUntilItIsGone() throws Exception {
        File dir = temp.newFolder("Movies");
        MediaItem movie = video(dir, "Holiday.mp4");
        // Both files could match the video. The VTT file has the video's base name and sits in its
        // folder, while the SRT file lives elsewhere and is attached to the item through
        // setLrcPath.
        write(new File(dir, "Holiday.vtt"), "WEBVTT\n\n00:01.000 --> 00:02.000\nBeside\n");
        File chosen = write(temp.newFile("picked.srt"), "1\n00:00:01,000 --> 00:00:02,000\nChosen\n");
        movie.setLrcPath(chosen.getAbsolutePath());
        queue(movie);

        VideoPlayActivity player = startPlayer();
        assertEquals("Chosen", shownAt(subtitleOf(player), 1500));

        // The chosen file is deleted and the change event is re-posted to make the player load
        // again. The view may still report the old subtitle as loaded, so the fallback line is
        // polled for rather than asserted once.
        chosen.delete();
        EventBus.getDefault().post(VideoChangedEvent.create(movie));
        SubtitleView view = subtitleOf(player);
        waitUntil("the subtitle beside the video is shown", () -> "Beside".equals(shownAt(view, 1500)));
    }

    @Test
    public void anotherVideoWithoutSubtitleShowsNoLinesOfTheFormerOne() throws Exception {
        File dir = temp.newFolder("Movies");
        MediaItem first = video(dir, "First.mp4");
        MediaItem second = video(dir, "Second.mp4");
        // Only the first video has a subtitle, and its single cue covers the first ten seconds.
        write(new File(dir, "First.srt"), "1\n00:00:00,000 --> 00:00:10,000\nFirst film\n");
        queue(first, second);
        VideoPlayActivity player = startPlayer();
        SubtitleView view = subtitleOf(player);
        assertEquals("First film", shownAt(view, 1000));

        // Switching to the second video must clear the first film's cue, which would otherwise
        // still cover 1000 ms. settle lets the pending work of the switch finish before the check.
        EventBus.getDefault().post(VideoChangedEvent.create(second));
        SubtitleFixture.settle();

        assertEquals("", shownAt(view, 1000));
        assertEquals(second, view.getMediaItem());
    }
}
