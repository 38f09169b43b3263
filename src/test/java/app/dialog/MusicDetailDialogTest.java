/*
 * Tests MusicDetailDialog against three generated songs that are stored in the library and queued
 * on a ready controller. The dialog is opened either through a queue row's menu or directly with
 * newInstance. The tests check how it formats file info, reads missing rates from the file, saves
 * edited tags to the library and the queue, and rejects blank fields. Each test ends with the
 * fixture's tearDown.
 */
package app.dialog;

import static com.prisario.music.model.player.module.PlaybackFixture.await;
import static com.prisario.music.model.player.module.PlaybackFixture.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityMusicQueue;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.PlaybackFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.Calendar;
import java.util.GregorianCalendar;

import app.database2.DatabaseManager;
import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class MusicDetailDialogTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private List<Music> songs;
    private AudioController controller;
    private ActivityMusicQueue queue;

    @Before
    public void setUp() throws Exception {
        PlaybackFixture.resetSingletons();
        DatabaseManager.getInstance().insertMusics(PlaybackFixture.songs(folder.getRoot(), 3));
        songs = DatabaseManager.getInstance().getMusics(MusicSet.createUnknown());
        controller = PlaybackFixture.readyController();
    }

    @After
    public void tearDown() throws Exception {
        PlaybackFixture.tearDown();
    }

    private void showQueue() {
        // The queue must be playing before the activity is built, so the screen lists the three
        // songs.
        controller.setMusicQueue(songs, 0);
        PlaybackFixture.awaitPlaying(controller, "Song 1");
        queue = Robolectric.buildActivity(ActivityMusicQueue.class).setup().get();
        settle();
    }

    private View openDetails(Music music) {
        MusicDetailDialog.newInstance(music, "Details").show(queue.getSupportFragmentManager(), null);
        // settle lets the fragment transaction run so that the dialog exists before its view is
        // returned.
        settle();
        return dialogView();
    }

    /**
     * Returns null when no dialog fragment exists or when its dialog has been dismissed. The tests
     * use null to check that the dialog closed.
     */
    private View dialogView() {
        for (Fragment fragment : queue.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MusicDetailDialog && ((MusicDetailDialog) fragment).getDialog() != null) {
                Dialog dialog = ((MusicDetailDialog) fragment).getDialog();
                return dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * A depth-first search that returns the first TextView whose text matches exactly, or null
     * when none does.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theDetailsItemOfAQueuedSongShowsItsFileInfo() {
        Music song = songs.get(1);
        // The size shows in decimal megabytes: 4,000,000 bytes is "4.00 MB". A bit rate of 320,000
        // shows as "320 kbps", and the date shows in year-month-day hour:minute form.
        song.setSize(4_000_000L);
        song.setBitrate(320_000);
        song.setSampleRate(44_100);
        song.setDateAdded(new GregorianCalendar(2021, Calendar.MARCH, 4, 12, 0).getTimeInMillis());
        showQueue();
        RecyclerView list = queue.findViewById(R.id.recyclerview);
        View row = find(list, "Song 2");
        // Climbs from the title text up to the row that is a direct child of the RecyclerView,
        // where the row's menu button lives.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }

        row.findViewById(R.id.music_item_menu).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        // Builds each popup row from the adapter to find the index of the row showing "Details",
        // then clicks that position.
        int details = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (find(items.getAdapter().getView(i, null, items), "Details") != null) {
                details = i;
            }
        }
        items.performItemClick(null, details, 0);
        settle();

        View dialog = dialogView();
        assertNotNull(dialog);
        assertEquals("Details", text(dialog, R.id.dialog_title));
        assertEquals(song.getPath(), text(dialog, R.id.tv_music_detail_path));
        assertEquals("3:00", text(dialog, R.id.tv_music_detail_duration));
        assertEquals("4.00 MB", text(dialog, R.id.tv_music_detail_size));
        assertEquals("2021-03-04 12:00", text(dialog, R.id.tv_music_detail_date));
        assertEquals("320 kbps", text(dialog, R.id.tv_music_detail_bit));
        assertEquals("44100 Hz", text(dialog, R.id.tv_music_detail_sample));
        assertEquals("Song 2", text(dialog, R.id.music_edit_name));
        assertEquals("Artist 2", text(dialog, R.id.music_edit_artist));
    }

    @Test
    public void ratesNotReadYetAreReadFromTheFileAndKeptOnTheSong() {
        showQueue();
        Music song = songs.get(2);
        // A value of -1 marks rates that have not been read. The extractor shadow gets a track for
        // this path at 48000 Hz and 128000 bps, which the dialog reads after it opens, so the bit
        // rate is awaited.
        song.setBitrate(-1);
        song.setSampleRate(-1);
        MediaFormat format = MediaFormat.createAudioFormat("audio/mpeg", 48_000, 2);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 128_000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.getPath()), format, new byte[0]);

        View dialog = openDetails(song);

        await(() -> "128 kbps".equals(text(dialog, R.id.tv_music_detail_bit)));
        assertEquals("48000 Hz", text(dialog, R.id.tv_music_detail_sample));
    }

    @Test
    public void ratesAtOrBelowZeroAreUnknownAndSmallBitRatesStayInBits() {
        showQueue();
        Music song = songs.get(2);
        // A bit rate under 1000, such as 999, stays in bps, and a sample rate of 0 shows as
        // "unknown".
        song.setBitrate(999);
        song.setSampleRate(0);

        View dialog = openDetails(song);

        assertEquals("999 bps", text(dialog, R.id.tv_music_detail_bit));
        assertEquals("unknown", text(dialog, R.id.tv_music_detail_sample));
    }

    @Test
    public void editedTagsAreSavedToTheLibraryAndTheQueue() {
        showQueue();
        // The name is padded with spaces and expected back trimmed as "New Name". The genre is
        // new, and the artist is left as it was.
        View dialog = openDetails(songs.get(1));
        ((EditText) dialog.findViewById(R.id.music_edit_name)).setText("  New Name ");
        ((EditText) dialog.findViewById(R.id.music_edit_genre)).setText("Folk");

        dialog.findViewById(R.id.dialog_button_ok).performClick();

        // Saving is awaited through the queue's copy of the song. The library row is then found by
        // id 2, which belongs to the second generated song.
        await(() -> "New Name".equals(controller.getMusicList(false).get(1).getTitle()));
        settle();
        Music stored = null;
        for (Music music : DatabaseManager.getInstance().getMusics(MusicSet.createUnknown())) {
            if (music.getId() == 2) {
                stored = music;
            }
        }
        assertEquals("New Name", stored.getTitle());
        assertEquals("Folk", stored.getGenre());
        assertEquals("Artist 2", stored.getArtist());
        assertEquals(null, dialogView());
    }

    @Test
    public void anEmptyFieldKeepsTheDialogOpenAndSavesNothing() {
        showQueue();
        View dialog = openDetails(songs.get(1));
        ((EditText) dialog.findViewById(R.id.music_edit_name)).setText("Other");
        ((EditText) dialog.findViewById(R.id.music_edit_album)).setText("   ");

        dialog.findViewById(R.id.dialog_button_ok).performClick();
        settle();

        assertEquals(queue.getString(R.string.equalizer_edit_input_error), ShadowToast.getTextOfLatestToast());
        assertNotNull(dialogView());
        assertEquals("Song 2", controller.getMusicList(false).get(1).getTitle());
        assertTrue(DatabaseManager.getInstance().getMusics(MusicSet.createUnknown()).stream()
                .anyMatch(music -> "Song 2".equals(music.getTitle())));
    }
}
