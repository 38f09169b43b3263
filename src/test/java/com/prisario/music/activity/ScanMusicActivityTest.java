/*
 * Exercises the scan screen under Robolectric: starting its own scan, asking before leaving a
 * running scan, showing a scan begun elsewhere, and the folder browser it opens for picking
 * folders. Tests drive the screen by clicking views and read its state back from the status and
 * result texts. The single task executor is shared state: a scan can be held running by parking a
 * blocking task on that executor until the test releases it. `AnsweringScanner` stands in for the
 * media scanner and records the paths it was asked to index, so tests can assert which files were
 * indexed.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.LibraryScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import com.lb.library.handler.TaskExecutor;
import com.prisario.music.model.player.module.AudioController;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.database2.DatabaseManager;
import app.dialog.DialogFactory;
import app.lib.music.model.event.MusicDataChangedEvent;
import app.music.sync.MusicScanManager;
import app.music.util.MusicSetUtil;
import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class ScanMusicActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Gate for the blocking task queued by `scanning()`; it opens only when a test counts it down
     * or `tearDown` runs, so the screen's scan stays in the "scanning" state until then.
     */
    private final CountDownLatch otherScan = new CountDownLatch(1);

    @Before
    public void setUp() {
        LibraryScreens.reset();
    }

    @After
    public void tearDown() {
        // Releases the blocking task even when a test fails before releasing it, so the shared
        // single executor is not left stuck for later tests; counting down an already open latch
        // does nothing.
        otherScan.countDown();
    }

    /**
     * Tests compare this status text against string resources to tell scanning from finished.
     */
    private static String status(ScanMusicActivity scan) {
        return ((TextView) scan.findViewById(R.id.scan_status)).getText().toString();
    }

    /**
     * Starts the screen's own scan, held behind a scan that runs until the test lets it end.
     */
    private ScanMusicActivity scanning() {
        // Parks a task on the single executor that waits on `otherScan`, so anything queued after
        // it on that executor cannot run until the latch opens.
        TaskExecutor.getSingleExecutor().execute(() -> {
            try {
                otherScan.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        ScanMusicActivity scan = Robolectric.buildActivity(ScanMusicActivity.class).setup().get();
        scan.findViewById(R.id.scan_start).performClick();
        // Checked straight after the click, while the scan is still blocked, so the screen must
        // already show "scanning" before any scan work runs.
        assertEquals(scan.getString(R.string.scan_scanning), status(scan));
        return scan;
    }

    private static DialogFactory shownDialog(ScanMusicActivity scan) {
        // Settles the main looper first so a dialog shown by a just-posted transaction is already
        // attached; the first `DialogFactory` fragment found is returned.
        LibraryScreens.settle();
        for (Fragment fragment : scan.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFactory) {
                return (DialogFactory) fragment;
            }
        }
        throw new AssertionError("no dialog is shown");
    }

    @Test
    public void theScreensOwnScanShowsWhatItFoundAndDoneCloses() {
        ScanMusicActivity scan = Robolectric.buildActivity(ScanMusicActivity.class).setup().get();

        scan.findViewById(R.id.scan_start).performClick();

        // Polls until the status reaches the finished text, because the scan completes off the
        // main thread.
        await(() -> scan.getString(R.string.scan_finished).equals(status(scan)));
        // Nothing was seeded into the media store or database in this test, so all four counts in
        // the result detail are zero.
        assertEquals(scan.getString(R.string.scan_result_detail, 0, 0, 0, 0),
                ((TextView) scan.findViewById(R.id.scan_result)).getText().toString());
        assertFalse(MusicScanManager.getInstance().isScanning());
        // Once the scan has finished, the same start button closes the screen instead of starting
        // another scan.
        scan.findViewById(R.id.scan_start).performClick();
        assertTrue(scan.isFinishing());
    }

    @Test
    public void backDuringTheScanAsksAndLeavingInterruptsIt() {
        ScanMusicActivity scan = scanning();

        scan.onBackPressed();
        DialogFactory dialog = shownDialog(scan);
        // Back while scanning only asks a question; the screen must not finish until the user
        // confirms.
        assertFalse(scan.isFinishing());
        assertEquals(scan.getString(R.string.scan_interrupt),
                ((TextView) dialog.getDialog().findViewById(R.id.dialog_message)).getText().toString());
        // Confirming the question is what finishes the screen.
        dialog.getDialog().findViewById(R.id.dialog_button_ok).performClick();

        assertTrue(scan.isFinishing());
        // Only now is the held scan let through; the test then waits for the scan manager to
        // report idle and checks that the finishing screen's status never switched to finished.
        otherScan.countDown();
        await(() -> !MusicScanManager.getInstance().isScanning());
        LibraryScreens.settle();
        assertEquals(scan.getString(R.string.scan_scanning), status(scan));
    }

    @Test
    public void cancellingTheQuestionKeepsTheScanGoing() {
        ScanMusicActivity scan = scanning();

        scan.onBackPressed();
        DialogFactory dialog = shownDialog(scan);
        // Cancel dismisses the question; the test then checks that the screen stays open and the
        // dialog fragment is removed.
        dialog.getDialog().findViewById(R.id.dialog_button_cancel).performClick();
        LibraryScreens.settle();

        assertFalse(scan.isFinishing());
        assertFalse(dialog.isAdded());
        // Releasing the blocker lets the same scan run to its end, which the screen must still
        // report as finished.
        otherScan.countDown();
        await(() -> scan.getString(R.string.scan_finished).equals(status(scan)));
    }

    @Test
    public void aScanStartedElsewhereIsShownUntilTheLibraryReportsItsSongs() throws Exception {
        // Seeds the library that the later song count is read from; the expected plural below uses
        // three songs.
        LibraryScreens.library(folder.getRoot());
        // Marks a scan as running before the screen exists, so the screen must pick that state up
        // on creation and disable its start button.
        MusicScanManager.getInstance().setScanning(true);
        ScanMusicActivity scan = Robolectric.buildActivity(ScanMusicActivity.class).setup().get();
        assertEquals(scan.getString(R.string.scan_scanning), status(scan));
        assertFalse(scan.findViewById(R.id.scan_start).isEnabled());

        MusicScanManager.getInstance().setScanning(false);
        // The scan's end is signalled by clearing the flag and posting a data-changed event
        // through the audio controller; the screen is expected to react to that event and show the
        // library's song count.
        AudioController.getInstance().notifyEffectChanged(new MusicDataChangedEvent());

        await(() -> scan.getString(R.string.scan_finished).equals(status(scan)));
        assertEquals(scan.getResources().getQuantityString(R.plurals.scan_library_count, 3, 3),
                ((TextView) scan.findViewById(R.id.scan_result)).getText().toString());
        // With no scan running, back closes the screen at once without asking.
        scan.onBackPressed();
        assertTrue(scan.isFinishing());
    }
    /**
     * The media store's scanner, answering each file it is asked to index as Android's does.
     */
    @Implements(MediaScannerConnection.class)
    public static class AnsweringScanner {
        /**
         * Static, so it is cleared before each use.
         */
        static final List<String> scanned = new ArrayList<>();

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                scanned.add(path);
                // Answers each path at once, on the calling thread, with a null URI, so the caller
                // sees every file as done before `scanFile` returns.
                callback.onScanCompleted(path, null);
            }
        }
    }

    @Test
    @Config(shadows = AnsweringScanner.class)
    public void onlyTheFoldersTickedInTheFolderBrowserAreIndexedBeforeTheScan() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // Creates one file in each of two sibling folders under external storage; only one of the
        // two folders is ticked later.
        for (String name : new String[]{"Music/a.mp3", "Podcasts/b.mp3"}) {
            new File(storage, name).getParentFile().mkdirs();
            new File(storage, name).createNewFile();
        }
        AnsweringScanner.scanned.clear();
        ScanMusicActivity scan = Robolectric.buildActivity(ScanMusicActivity.class).setup().get();
        ScanSettingActivity browser = openFolderBrowser(scan);
        RecyclerView list = browser.findViewById(R.id.recyclerview);
        LibraryScreens.awaitText(list, "Podcasts");

        // Ticks only the "Music" row; "Podcasts" is left unticked.
        LibraryScreens.row(list, "Music").findViewById(R.id.scan_setting_item_checkbox).performClick();
        browser.findViewById(R.id.scan_setting_path_start).performClick();

        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        // The browser's result is handed back by hand, because a separately built activity does
        // not deliver its result to the screen that started it.
        shadowOf(scan).receiveResult(browser.getIntent(), Activity.RESULT_OK, shadowOf(browser).getResultIntent());
        // The folder item's tip now reads the plural for one chosen folder.
        assertEquals(scan.getResources().getQuantityString(R.plurals.scan_folder_count, 1, 1),
                ((TextView) scan.findViewById(R.id.scan_folder_item).findViewById(R.id.preference_item_tips))
                        .getText().toString());
        scan.findViewById(R.id.scan_start).performClick();
        await(() -> scan.getString(R.string.scan_finished).equals(status(scan)));
        // Only the file in the ticked folder may have been sent to the scanner, and exactly once.
        assertEquals(List.of(new File(storage, "Music/a.mp3").getAbsolutePath()), AnsweringScanner.scanned);
    }

    @Test
    public void aFolderInTheFolderBrowserCountsOnlyItsOwnSongsNotThoseOfAFolderNamedLikeIt() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // One song in "Music" and one in "Music2", a folder whose name starts with the other's.
        DatabaseManager.getInstance().insertMusics(List.of(
                LibraryScreens.song(storage, "Music", 1, "Blue Morning", "Nora Vale", "Harbour Lights", "Jazz"),
                LibraryScreens.song(storage, "Music2", 2, "Copper Sky", "Nora Vale", "Harbour Lights", "Jazz")));
        ScanMusicActivity scan = Robolectric.buildActivity(ScanMusicActivity.class).setup().get();
        ScanSettingActivity browser = openFolderBrowser(scan);
        RecyclerView list = browser.findViewById(R.id.recyclerview);

        String oneSong = MusicSetUtil.formatSongCount(1);
        // Waits on the "Music2" row first, because the row counts fill in asynchronously. Then
        // "Music" must also show one song, not two.
        await(() -> oneSong.equals(songCount(list, "Music2")));
        assertEquals(oneSong, songCount(list, "Music"));
    }

    /**
     * Opens the folder browser from the scan screen's folder item, at the internal storage's
     * folders.
     */
    private static ScanSettingActivity openFolderBrowser(ScanMusicActivity scan) {
        // Clicking the folder item starts the browser for a result; the captured intent is used to
        // build the browser as the app would.
        scan.findViewById(R.id.scan_folder_item).performClick();
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        ScanSettingActivity browser = Robolectric.buildActivity(ScanSettingActivity.class, pick).setup().get();
        // Enters internal storage so the list shows its top-level folders.
        LibraryScreens.clickRow(browser.findViewById(R.id.recyclerview), browser.getString(R.string.internal_storage));
        return browser;
    }

    private static String songCount(RecyclerView list, String folder) {
        View row = LibraryScreens.findText(list, folder);
        // Climbs from the matched text view up to the view whose parent is the list itself, which
        // is the whole row. A null result (no row yet) lets `await` keep polling.
        while (row != null && row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row == null ? null
                : ((TextView) row.findViewById(R.id.scan_setting_item_extra)).getText().toString();
    }
}
