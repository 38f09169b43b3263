/*
 * Tests the subtitle search and download flow of the video player against a local HTTP server that
 * serves the files under LIBRARY. Each test starts with "Holiday Trip.mp4" playing and
 * SubtitleDownloader pointed at that server. The tests cover picking search languages, the result
 * rows with language and formatted file size, and saving the chosen file under
 * LyricPaths.VIDEO_SUBTITLE_DIR as the current video's subtitle. They also cover refusing a blank
 * query, reporting no matches, and a failed download that leaves the existing subtitle in place.
 * After each test the server is stopped and saved subtitles are removed.
 */
package video.dialog;

import static app.core.video.subtitle.loader.SubtitleFixture.idle;
import static app.core.video.subtitle.loader.SubtitleFixture.playAt;
import static app.core.video.subtitle.loader.SubtitleFixture.queue;
import static app.core.video.subtitle.loader.SubtitleFixture.startPlayer;
import static app.core.video.subtitle.loader.SubtitleFixture.video;
import static app.core.video.subtitle.loader.SubtitleFixture.waitUntil;
import static app.core.video.subtitle.loader.SubtitleFixture.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.country.Language;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.subtitle.download.SubtitleDownloader;
import com.prisario.mediaplayer.subtitle.download.SubtitleLanguageUtils;
import com.prisario.mediaplayer.subtitle.view.SubtitleView;
import com.prisario.video.activity.VideoPlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.config.LyricPaths;
import app.core.video.event.item.VideoChangedEvent;
import app.core.video.subtitle.loader.SubtitleFixture;
import bus.EventBus;
import freemusic.equalizer.bassbooster.musicplayer.R;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SubtitleDownloadDialogTest {

    /**
     * The stand-in server's subtitles (Holiday Trip in English and French, Alpine Lake in English).
     */
    private static final File LIBRARY = new File("stubs/standin/data/subtitles");

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * A new server is started for each test; aFailedDownloadKeepsTheSubtitleTheVideoHad stops it
     * partway through.
     */
    private StandInServer server;
    private MediaItem movie;
    private VideoPlayActivity player;

    @Before
    public void playAVideoWithASubtitleServer() throws Exception {
        SubtitleFixture.reset();
        // Serves LIBRARY's parent directory.
        server = new StandInServer(LIBRARY.getParentFile(), 0);
        // The "/subtitles" path segment matches LIBRARY's directory name under the served root.
        SubtitleDownloader.setServerUrl(server.getBaseUrl() + "/subtitles");
        // The file name without its extension, "Holiday Trip", is what the search box is expected
        // to be filled with.
        movie = video(temp.newFolder("Movies"), "Holiday Trip.mp4");
        queue(movie);
        player = startPlayer();
    }

    @After
    public void stopServer() {
        server.stop();
        SubtitleFixture.removeSavedSubtitles();
    }

    /**
     * Polls until the fragment manager holds an instance of the type whose view exists, and
     * returns the first match; the list carries the match out of the lambda.
     */
    private <T extends Fragment> T shown(Class<T> type) throws InterruptedException {
        List<T> found = new ArrayList<>();
        waitUntil(type.getSimpleName() + " is shown", () -> {
            for (Fragment fragment : player.getSupportFragmentManager().getFragments()) {
                // The view must exist because callers look up child views straight away.
                if (type.isInstance(fragment) && fragment.getView() != null) {
                    found.add(type.cast(fragment));
                    return true;
                }
            }
            return false;
        });
        return found.get(0);
    }

    /**
     * Opens the subtitle panel, taps its download entry and waits for the search dialog.
     */
    private SubtitleDownloadDialog openSearch() throws InterruptedException {
        player.showSubtitleDialog();
        idle();
        player.findViewById(R.id.subtitle_download).performClick();
        idle();
        return shown(SubtitleDownloadDialog.class);
    }

    /**
     * Reads only the rows currently attached to the RecyclerView, in screen order, not every
     * adapter item.
     */
    private static List<String> rows(SubtitleSearchResultDialog dialog) {
        RecyclerView list = dialog.getView().findViewById(R.id.subtitle_search_recycler);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.search_result_item_name)).getText().toString());
        }
        return rows;
    }

    private SubtitleSearchResultDialog search(SubtitleDownloadDialog dialog) throws InterruptedException {
        dialog.getView().findViewById(R.id.subtitle_confirm).performClick();
        return shown(SubtitleSearchResultDialog.class);
    }

    /**
     * Formats the file length with Android's Formatter, as the expected size text in the rows.
     */
    private static String size(File file) {
        return android.text.format.Formatter.formatFileSize(org.robolectric.RuntimeEnvironment.getApplication(), file.length());
    }

    @Test
    public void aSearchInThePickedLanguagesListsBothMatchesAndTheChosenOneIsShownWithTheVideo() throws Exception {
        SubtitleDownloadDialog dialog = openSearch();
        // The query is prefilled from the video's file name.
        assertEquals("Holiday Trip", ((EditText) dialog.getView().findViewById(R.id.subtitle_edit)).getText().toString());
        TextView languageLine = dialog.getView().findViewById(R.id.subtitle_language);
        ((Spanned) languageLine.getText()).getSpans(0, languageLine.length(), ClickableSpan.class)[0].onClick(languageLine);
        SubtitleLanguageDialog languages = shown(SubtitleLanguageDialog.class);
        RecyclerView all = languages.getView().findViewById(R.id.subtitle_language_recycler2);
        // French is located by equality with Language("fr", null); scrolling and idling first
        // makes sure its view holder exists, since findViewHolderForAdapterPosition returns null
        // for rows that are not laid out.
        int french = SubtitleLanguageUtils.getAllLanguages().indexOf(new Language("fr", null));
        all.scrollToPosition(french);
        idle();
        all.findViewHolderForAdapterPosition(french).itemView.performClick();
        languages.getView().findViewById(R.id.subtitle_confirm).performClick();
        idle();
        // English was already selected, and French is added to it.
        assertEquals("Language: English,French", languageLine.getText().toString());

        SubtitleSearchResultDialog results = search(dialog);
        File chosen = new File(LIBRARY, "fr/Holiday Trip.srt");
        // English comes first, then French; each row reads "name language,size".
        assertEquals(List.of("Holiday Trip.srt English," + size(new File(LIBRARY, "en/Holiday Trip.srt")),
                "Holiday Trip.srt French," + size(chosen)), rows(results));
        RecyclerView list = results.getView().findViewById(R.id.subtitle_search_recycler);
        // The second row is the French subtitle.
        list.getChildAt(1).performClick();
        idle();
        results.getView().findViewById(R.id.subtitle_confirm).performClick();

        File saved = new File(LyricPaths.VIDEO_SUBTITLE_DIR, "Holiday Trip.srt");
        waitUntil("the subtitle is the video's", () -> saved.getAbsolutePath().equals(
                AudioController.getInstance().getCurrentMediaItem().getLrcPath()));
        // The saved file is byte for byte the French source.
        assertArrayEquals(Files.readAllBytes(chosen.toPath()), Files.readAllBytes(saved.toPath()));
        SubtitleView view = player.findViewById(R.id.player_subtitle_view);
        waitUntil("the downloaded subtitle is loaded", view::hasSubtitle);
        playAt(2000);
        // At 2000 ms the French file's cue text is shown.
        assertEquals("Bienvenue à bord", view.getText().toString());
        assertEquals("Subtitle Holiday Trip.srt downloaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSearchWithoutResultsSaysSoAndAnEmptyQueryIsRefused() throws Exception {
        SubtitleDownloadDialog dialog = openSearch();
        EditText query = dialog.getView().findViewById(R.id.subtitle_edit);

        // A query of only whitespace is refused with an error toast, and the dialog stays open.
        query.setText(" ");
        dialog.getView().findViewById(R.id.subtitle_confirm).performClick();
        idle();
        assertEquals(player.getString(R.string.video_equize_edit_input_error), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());

        query.setText("Unknown Documentary");
        dialog.getView().findViewById(R.id.subtitle_confirm).performClick();
        // Waits for a toast starting with "No ", which reports an empty search.
        waitUntil("the search ends", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("No "));
        // After an empty search, neither a result list nor a progress dialog is left open.
        for (Fragment fragment : player.getSupportFragmentManager().getFragments()) {
            assertTrue(fragment.toString(), !(fragment instanceof SubtitleSearchResultDialog)
                    && !(fragment instanceof SubtitleProgressDialog));
        }
    }

    @Test
    public void aFailedDownloadKeepsTheSubtitleTheVideoHad() throws Exception {
        // The video's own subtitle runs from 1000 to 3000 ms; posting VideoChangedEvent makes the
        // player load it.
        File own = write(temp.newFile("own.srt"), "1\n00:00:01,000 --> 00:00:03,000\nOwn subtitle\n");
        movie.setLrcPath(own.getAbsolutePath());
        EventBus.getDefault().post(VideoChangedEvent.create(movie));
        SubtitleView view = player.findViewById(R.id.player_subtitle_view);
        waitUntil("the video's own subtitle is loaded", view::hasSubtitle);
        SubtitleSearchResultDialog results = search(openSearch());
        RecyclerView list = results.getView().findViewById(R.id.subtitle_search_recycler);
        list.getChildAt(0).performClick();
        idle();
        // The server is stopped after the results are listed, so only the download itself fails.
        server.stop();

        results.getView().findViewById(R.id.subtitle_confirm).performClick();
        waitUntil("the download fails", () -> "Subtitle Holiday Trip.srt could not be downloaded"
                .equals(ShadowToast.getTextOfLatestToast()));
        // Lets pending work finish before checking that nothing changed.
        SubtitleFixture.settle();

        assertEquals(own.getAbsolutePath(), AudioController.getInstance().getCurrentMediaItem().getLrcPath());
        playAt(2000);
        assertEquals("Own subtitle", view.getText().toString());
        // No partial file is left behind in the subtitle directory.
        assertFalse(new File(LyricPaths.VIDEO_SUBTITLE_DIR, "Holiday Trip.srt").exists());
    }
}
