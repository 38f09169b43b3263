/*
 * Tests SubtitleSettingDialog, shown over SearchVideoActivity for a video with a same-named
 * Bridge.srt. Settings changed in the dialog, such as turning subtitles off or picking the largest
 * size, are read by a player started afterwards. A typed offset is truncated to tenths of a
 * second, stored on the MediaItem and later saved through MediaDao. Before each test the dialog is
 * opened and the test waits until it names the subtitle file.
 */
package video.dialog;

import static app.core.video.subtitle.loader.SubtitleFixture.idle;
import static app.core.video.subtitle.loader.SubtitleFixture.queue;
import static app.core.video.subtitle.loader.SubtitleFixture.startPlayer;
import static app.core.video.subtitle.loader.SubtitleFixture.tap;
import static app.core.video.subtitle.loader.SubtitleFixture.video;
import static app.core.video.subtitle.loader.SubtitleFixture.waitUntil;
import static app.core.video.subtitle.loader.SubtitleFixture.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.view.StepSeekBar;
import com.prisario.video.activity.SearchVideoActivity;
import com.prisario.video.activity.VideoPlayActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import app.core.video.subtitle.loader.SubtitleFixture;
import app.database.MediaDao;
import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class SubtitleSettingDialogTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private MediaItem movie;
    private SearchVideoActivity list;
    /**
     * Root view of the dialog opened in setup.
     */
    private View dialog;

    @Before
    public void openTheSettingsOfAVideoWithSubtitle() throws Exception {
        SubtitleFixture.reset();
        File dir = temp.newFolder("Movies");
        movie = video(dir, "Bridge.mp4");
        write(new File(dir, "Bridge.srt"), "1\n00:00:01,000 --> 00:00:09,000\nOn the bridge\n");
        list = Robolectric.buildActivity(SearchVideoActivity.class).setup().get();
        // The video is not queued here; only the test that needs a player starts one.
        dialog = open();
        // The subtitle title is filled in asynchronously, so the test waits for it before touching
        // the dialog.
        waitUntil("the subtitle is named",
                () -> "Bridge.srt".equals(((TextView) dialog.findViewById(R.id.subtitle_title)).getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Each call shows a new dialog instance for the same video, which lets a test reopen it and
     * read back stored settings.
     */
    private View open() {
        SubtitleSettingDialog settings = SubtitleSettingDialog.newInstance(movie);
        settings.show(list.getSupportFragmentManager(), null);
        idle();
        return settings.getView();
    }

    @Test
    public void subtitlesTurnedOffOrResizedInTheSettingsAreSoInThePlayer() throws Exception {
        StepSeekBar size = dialog.findViewById(R.id.subtitle_size_select);
        // A tap on the last pixel selects the last step, which the reopened dialog reports as
        // progress 3.
        tap(size, size.getWidth() - 1, size.getHeight() / 2f);
        dialog.findViewById(R.id.subtitle_select_box).performClick();
        assertEquals(3, ((StepSeekBar) open().findViewById(R.id.subtitle_size_select)).getProgress());

        // The player is started only after the settings were changed, so it has to read them from
        // storage.
        queue(movie);
        VideoPlayActivity player = startPlayer();
        View subtitle = player.findViewById(R.id.player_subtitle_view);
        // After the select-box click the player hides its subtitle view and disables the drag
        // layout.
        assertEquals(View.GONE, subtitle.getVisibility());
        // The last size step corresponds to 22 sp.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, subtitle.getResources().getDisplayMetrics()),
                ((TextView) subtitle).getTextSize(), 0.01f);
        assertFalse(player.findViewById(R.id.player_subtitle_drag_layout).isEnabled());
    }

    @Test
    public void aTypedOffsetIsCutToTenthsAndSavedForTheVideo() throws Exception {
        EditText offset = dialog.findViewById(R.id.subtitle_offset_time);
        // "1.25" is truncated to 1.2 and stored as 1200 ms.
        offset.setText("1.25");
        assertEquals("1.2", offset.getText().toString());
        assertEquals(1200, movie.getLrcOffset());
        // Minus subtracts 0.1 s, giving 1.1, which should be saved as 1100 ms.
        dialog.findViewById(R.id.subtitle_offset_minus).performClick();
        assertEquals("1.1", offset.getText().toString());

        // The looper is advanced 3 s before polling, since the offset is not saved at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil("the offset is saved", () -> MediaDao.getMediaItemByPath(movie.getPath()).getLrcOffset() == 1100);
    }
}
