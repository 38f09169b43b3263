/*
 * Robolectric tests for the video cut screen, run with a shadow sample extractor that serves
 * made-up tracks for the clip file. Setup registers a 10 s duration for the clip with
 * ShadowMediaPlayer and empties the cut folder. Tests then open the screen on the clip, drag the
 * range handles with synthetic touches, and confirm the save dialog. They check the suggested and
 * refused names, the bytes written, the error path for a clip with no tracks, and the play button
 * after playback ends.
 */
package com.prisario.video.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lb.library.DensityUtils;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.view.VideoCutRangeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.video.util.StoragePaths;
import app.videocut.ShadowSampleExtractor;
import app.videocut.VideoCutter;

import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSampleExtractor.class)
public class VideoCutActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final File cutDir = new File(StoragePaths.CUT_DIR);
    private File clip;

    @Before
    public void setUp() throws Exception {
        VideoFixture.reset();
        // Clears the cutter's static running flag so a cut left running by an earlier test does
        // not change this one.
        ReflectionHelpers.setStaticField(VideoCutter.class, "running", false);
        ShadowSampleExtractor.clear();
        // Leftover files in the cut folder would change the suggested name and the existence
        // asserts, so each one is deleted.
        File[] left = cutDir.listFiles();
        if (left != null) {
            for (File file : left) {
                file.delete();
            }
        }
        clip = temp.newFile("clip.mp4");
        // MediaInfo takes a duration of 10,000 ms and no preparation delay, which the end label
        // reads as 00:10.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(10_000, 0));
    }

    @After
    public void tearDown() throws Exception {
        VideoScreens.tearDown();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * 10 s of video, a frame each 100 ms and a sync frame each second (samples 0..99), and of
     * audio, a sync sample each 100 ms (samples 100..199).
     */
    private void tracks() {
        ShadowSampleExtractor.addTrack(clip.getAbsolutePath(), "video/avc", 100, 100_000, 10, 0);
        ShadowSampleExtractor.addTrack(clip.getAbsolutePath(), "audio/mp4a-latm", 100, 100_000, 1, 100);
    }

    /**
     * Waits until the save button is enabled, which the tests take as the screen being ready to
     * cut.
     */
    private VideoCutActivity open() {
        MediaItem item = new MediaItem();
        item.setMediaType(1);
        item.setPath(clip.getAbsolutePath());
        item.setTitle("clip");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCutActivity.class).putExtra("video", item);
        VideoCutActivity screen = Robolectric.buildActivity(VideoCutActivity.class, intent).setup().get();
        VideoScreens.await(() -> screen.findViewById(R.id.title_save).isEnabled());
        return screen;
    }

    /**
     * The range runs between the two handles: each handle is 12 dp wide, so the track starts one
     * handle past the left padding and loses two handle widths. The finger is put down on the
     * middle of the handle, left of the left point and right of the right point. For a 1000 px
     * track, moving the left handle from 0 to 0.15 moves the finger 150 px.
     */
    private static void dragHandle(VideoCutRangeView range, boolean left, float to) {
        float handle = DensityUtils.dp2px(range.getContext(), 12);
        float start = range.getPaddingLeft() + handle;
        float width = range.getWidth() - range.getPaddingLeft() - range.getPaddingRight() - 2 * handle;
        float from = left ? start + range.getLeftRange() * width - handle / 2 : start + range.getRightRange() * width + handle / 2;
        // The handle keeps the point where it was grabbed, so the finger moves by the range change.
        float target = from + (to - (left ? range.getLeftRange() : range.getRightRange())) * width;
        float y = range.getHeight() / 2f;
        range.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, y, 0));
        range.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, target, y, 0));
        range.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, target, y, 0));
        // Runs the main looper so the labels and listeners updated by the drag have caught up
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog openSaveDialog(VideoCutActivity screen) {
        screen.findViewById(R.id.title_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the name box of the save dialog, which the screen fills in before the user types.
     */
    private static String suggestedName(Dialog dialog) {
        return ((EditText) dialog.findViewById(R.id.edit)).getText().toString();
    }

    @Test
    public void aCutRangeIsSavedUnderTheSuggestedName() throws Exception {
        tracks();
        VideoCutActivity screen = open();
        assertEquals("00:10", ((TextView) screen.findViewById(R.id.end_time)).getText().toString());
        VideoCutRangeView range = screen.findViewById(R.id.video_cut_range_view);

        // On the 10 s clip, 0.15 is 1.5 s and 0.305 is 3.05 s; the labels show whole seconds, so
        // they read 00:01 and 00:03.
        dragHandle(range, true, 0.15f);
        dragHandle(range, false, 0.305f);
        assertEquals("00:01", ((TextView) screen.findViewById(R.id.start_time)).getText().toString());
        assertEquals("00:03", ((TextView) screen.findViewById(R.id.end_time)).getText().toString());

        Dialog save = openSaveDialog(screen);
        assertEquals("Cut_clip_1", suggestedName(save));
        // delete_confirm is the save dialog's confirm button; tapping it with the suggested name
        // starts the cut.
        save.findViewById(R.id.delete_confirm).performClick();

        File result = new File(cutDir, "Cut_clip_1.mp4");
        VideoScreens.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.video_name) != null);
        assertEquals(text(R.string.video_save_to) + result.getPath(),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.video_name)).getText().toString());
        // The output must equal these 32 bytes: one run of 16 starting at 10 and one of 16
        // starting at 115.
        byte[] expected = new byte[32];
        for (int i = 0; i < 16; i++) {
            expected[i] = (byte) (10 + i);
            expected[16 + i] = (byte) (115 + i);
        }
        assertArrayEquals(expected, Files.readAllBytes(result.toPath()));
        // No .tmp file may be left beside the finished output.
        assertFalse(new File(result.getPath() + ".tmp").exists());
    }

    @Test
    public void aVideoThatCannotBeReadEndsTheScreenWithAnError() {
        VideoCutActivity screen = open();

        Dialog save = openSaveDialog(screen);
        save.findViewById(R.id.delete_confirm).performClick();

        VideoScreens.await(() -> text(R.string.video_cut_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
        // After the error, neither the output nor its .tmp file is left in the cut folder.
        assertFalse(new File(cutDir, "Cut_clip_1.mp4").exists());
        assertFalse(new File(cutDir, "Cut_clip_1.mp4.tmp").exists());
    }

    @Test
    public void theSuggestedNameSkipsNamesAlreadyTaken() throws Exception {
        assertTrue(cutDir.mkdirs() || cutDir.isDirectory());
        assertTrue(new File(cutDir, "Cut_clip_1.mp4").createNewFile());
        assertTrue(new File(cutDir, "Cut_clip_2.mp4").createNewFile());
        VideoCutActivity screen = open();

        // Names 1 and 2 are taken, so the counter moves on to 3.
        assertEquals("Cut_clip_3", suggestedName(openSaveDialog(screen)));
    }

    @Test
    public void aTakenOrEmptyNameIsRefusedAndNothingIsCut() throws Exception {
        tracks();
        assertTrue(cutDir.mkdirs() || cutDir.isDirectory());
        assertTrue(new File(cutDir, "Mine.mp4").createNewFile());
        VideoCutActivity screen = open();
        Dialog save = openSaveDialog(screen);

        ((EditText) save.findViewById(R.id.edit)).setText("Mine");
        save.findViewById(R.id.delete_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The answers are shared with the playlists and the sleep timer: they speak of neither.
        assertEquals("This name is already taken", ShadowToast.getTextOfLatestToast());

        ((EditText) save.findViewById(R.id.edit)).setText("  ");
        save.findViewById(R.id.delete_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter a valid value", ShadowToast.getTextOfLatestToast());

        // After both refusals the dialog stays open, no cut runs, and the existing empty Mine.mp4
        // is not written.
        assertTrue(save.isShowing());
        assertFalse(VideoCutter.isRunning());
        assertEquals(0, new File(cutDir, "Mine.mp4").length());
    }

    @Test
    public void aVideoPlayedToItsEndShowsThePlayButtonAgain() {
        VideoCutActivity screen = open();
        View play = screen.findViewById(R.id.video_cut_play);

        play.performClick();
        VideoScreens.await(() -> play.getVisibility() == View.GONE);
        // Playback time is advanced by 11 s, past the 10 s length, so playback reaches its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        VideoScreens.settle();

        assertEquals(View.VISIBLE, play.getVisibility());
    }

    @Test
    public void aDottedNameIsSuggestedWholeAndAPastedSlashIsRefused() throws Exception {
        clip = temp.newFile("my.clip.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(10_000, 0));
        VideoCutActivity screen = open();
        Dialog save = openSaveDialog(screen);
        // Only the last extension is dropped, so the inner dot of "my.clip" stays in the
        // suggestion.
        assertEquals("Cut_my.clip_1", suggestedName(save));

        EditText name = save.findViewById(R.id.edit);
        screen.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText(null, "/a:b"));
        name.setSelection(name.length());
        name.onTextContextMenuItem(android.R.id.paste);

        // The whole paste is dropped, not just the slash, so the name is unchanged.
        assertEquals("Cut_my.clip_1", suggestedName(save));
    }
}
