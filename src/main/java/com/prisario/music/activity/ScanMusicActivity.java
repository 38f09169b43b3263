/*
 * Drives three views through an idle, scanning and done state. Start runs this screen's own scan
 * on the single background executor: it optionally indexes the chosen folders through the media
 * store, runs LibraryScanTask, counts the visible songs, broadcasts a MusicDataChangedEvent, and
 * posts the result back to the main thread. A scan already running at creation or on resume is
 * shown as someone else's (ownScan false). It ends when the data-changed event arrives, and then
 * the library is counted through loadData and onDataLoaded. The chosen folders come back from
 * ScanSettingActivity, and the volatile interrupted flag is shared between the main thread and the
 * worker.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lb.library.MainHandler;
import com.lb.library.StatusBarUtils;
import com.lb.library.handler.TaskExecutor;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.PreferenceItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.database2.DatabaseManager;
import app.dialog.DialogFactory;
import app.lib.music.model.event.MusicDataChangedEvent;
import app.music.dialog.action.ActionArgs;
import app.music.sync.LibraryScanTask;
import app.music.sync.MusicScanManager;
import app.music.sync.ScanResult;
import app.music.util.ToolbarUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * The scan screen: scans the device's music into the library (first asking the media store to
 * index the folders chosen on ScanSettingActivity), shows the scan running and then what it found.
 * A scan started elsewhere (the sidebar's) is shown running until the library reports the change.
 */
public class ScanMusicActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code matched in onActivityResult for the folder picker.
     */
    private static final int REQUEST_SCAN_FOLDERS = 1;
    /**
     * While scanning, the start button is disabled and onClick does nothing for it. In the idle
     * state it starts a scan, and in the done state it closes the screen.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_SCANNING = 1;
    private static final int STATE_DONE = 2;
    /**
     * Sound files the media store is asked to index in the chosen folders.
     */
    private static final String[] AUDIO_EXTENSIONS = {".mp3", ".m4a", ".aac", ".flac", ".wav", ".ogg",
            ".oga", ".opus", ".wma", ".amr", ".ape", ".mid", ".midi", ".3gp"};

    /**
     * Folders chosen on the settings screen. An empty list means all folders: the tips show
     * scan_folder_all and the media-store indexing step is skipped.
     */
    private final ArrayList<String> scanFolders = new ArrayList<>();
    private ProgressBar progressBar;
    private TextView statusText;
    private TextView resultText;
    private TextView startButton;
    private View optionsLayout;
    private PreferenceItemView folderItem;
    private int state = STATE_IDLE;
    /**
     * True while the scan shown is this screen's own, false while it is one started elsewhere.
     */
    private boolean ownScan;
    /**
     * Set on the main thread by interruptScan and read on the worker (collectAudioFiles,
     * indexFolders) and in the posted result, hence volatile.
     */
    private volatile boolean interrupted;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_music;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.scan_music);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ToolbarUtils.tintToolbar(toolbar);

        progressBar = rootView.findViewById(R.id.scan_progress);
        statusText = rootView.findViewById(R.id.scan_status);
        resultText = rootView.findViewById(R.id.scan_result);
        startButton = rootView.findViewById(R.id.scan_start);
        optionsLayout = rootView.findViewById(R.id.scan_options);
        folderItem = rootView.findViewById(R.id.scan_folder_item);
        startButton.setOnClickListener(this);
        folderItem.setOnClickListener(this);
        refreshFolderTips();
        // A scan running when the screen is created is shown as not its own, so it ends through
        // onEffectChanged rather than through startScan's posted result.
        if (MusicScanManager.getInstance().isScanning()) {
            showScanning(false);
        } else {
            showIdle();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.scan_start) {
            if (state == STATE_DONE) {
                finish();
            } else if (state == STATE_IDLE) {
                startScan();
            }
        } else if (v.getId() == R.id.scan_folder_item) {
            // A copy is passed, and only the returned list replaces this one, in onActivityResult.
            ScanSettingActivity.start(this, new ArrayList<>(scanFolders), REQUEST_SCAN_FOLDERS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result keeps the current folders. A result with no list clears
        // them, which means all folders.
        if (requestCode == REQUEST_SCAN_FOLDERS && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("selectPaths");
            scanFolders.clear();
            if (paths != null) {
                scanFolders.addAll(paths);
            }
            refreshFolderTips();
        }
    }

    private void refreshFolderTips() {
        // For example, three folders give the scan_folder_count plural for a quantity of 3.
        folderItem.setTips(scanFolders.isEmpty() ? getString(R.string.scan_folder_all)
                : getResources().getQuantityString(R.plurals.scan_folder_count, scanFolders.size(), scanFolders.size()));
    }

    private void showIdle() {
        state = STATE_IDLE;
        progressBar.setVisibility(View.INVISIBLE);
        statusText.setText(R.string.scan_idle_tip);
        resultText.setVisibility(View.GONE);
        optionsLayout.setVisibility(View.VISIBLE);
        startButton.setEnabled(true);
        startButton.setText(R.string.scan_start);
    }

    private void showScanning(boolean own) {
        state = STATE_SCANNING;
        ownScan = own;
        progressBar.setVisibility(View.VISIBLE);
        statusText.setText(R.string.scan_scanning);
        resultText.setVisibility(View.GONE);
        optionsLayout.setVisibility(View.GONE);
        startButton.setEnabled(false);
        startButton.setText(R.string.scan_scanning);
    }

    /**
     * Shows the counts of this screen's scan, or for a scan started elsewhere how many songs the
     * library now holds.
     */
    private void showResult(ScanResult result, int librarySize) {
        state = STATE_DONE;
        progressBar.setVisibility(View.INVISIBLE);
        statusText.setText(R.string.scan_finished);
        if (result != null) {
            resultText.setText(getString(R.string.scan_result_detail, result.totalCount, result.addCount,
                    result.updateCount, result.ignoreCount));
        } else {
            resultText.setText(getResources().getQuantityString(R.plurals.scan_library_count, librarySize, librarySize));
        }
        resultText.setVisibility(View.VISIBLE);
        startButton.setEnabled(true);
        startButton.setText(R.string.scan_done);
    }

    private void startScan() {
        showScanning(true);
        interrupted = false;
        // A snapshot is taken on the main thread, so later changes to scanFolders never reach the
        // worker. The application context is used because the worker can outlive this screen.
        final List<String> folders = new ArrayList<>(scanFolders);
        final Context context = getApplicationContext();
        // The single executor queues this behind a scan already running (the sidebar's).
        TaskExecutor.getSingleExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MusicScanManager manager = MusicScanManager.getInstance();
                // The shared flag is raised for the whole run. The finally block lowers it even if
                // indexing or the scan throws, so other screens do not keep seeing a scan in
                // progress.
                manager.setScanning(true);
                ScanResult result;
                try {
                    if (!folders.isEmpty()) {
                        indexFolders(context, folders);
                    }
                    result = new LibraryScanTask(false).scan(context, true);
                } finally {
                    manager.setScanning(false);
                }
                final ScanResult scanResult = result;
                // The count and the event run on the worker after the scan, off the main thread.
                final int librarySize = DatabaseManager.getInstance().countVisibleMusic();
                // This screen's own event also reaches onEffectChanged, where it is ignored
                // because ownScan is true.
                AudioController.getInstance().notifyEffectChanged(new MusicDataChangedEvent());
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // The result is dropped if the screen was left through interruptScan or
                        // has already been destroyed.
                        if (!interrupted && !isDestroyed()) {
                            showResult(scanResult, librarySize);
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks the media store to index the sound files under the folders, waiting until it answered
     * for each (at most a minute), so the library scan that follows sees them.
     */
    private void indexFolders(Context context, List<String> folders) {
        List<String> files = new ArrayList<>();
        for (String folder : folders) {
            collectAudioFiles(new File(folder), files);
        }
        // Nothing to index, or the user left during the folder walk: go straight to the library
        // scan.
        if (files.isEmpty() || interrupted) {
            return;
        }
        // One count per file, and each completion callback counts one down. await returns at zero
        // or after 60 seconds, whichever comes first. For example, if 198 of 200 files answer
        // within the minute, the scan goes on after the timeout anyway.
        final CountDownLatch latch = new CountDownLatch(files.size());
        MediaScannerConnection.scanFile(context, files.toArray(new String[0]), null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(final String path, Uri uri) {
                        latch.countDown();
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // Completion callbacks are not on the main thread, so the path is
                                // posted. It is shown only while scanning and while the screen is
                                // alive.
                                if (state == STATE_SCANNING && !isDestroyed()) {
                                    statusText.setText(path);
                                }
                            }
                        });
                    }
                });
        try {
            latch.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the thread's interrupt flag. The library scan still runs after this.
            Thread.currentThread().interrupt();
        }
    }

    private void collectAudioFiles(File dir, List<String> out) {
        File[] children = dir.listFiles();
        // listFiles returns null for a path it cannot list, which stops that branch. A set
        // interrupted flag ends the walk early.
        if (children == null || interrupted) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Folders whose names start with a dot are skipped, but files are not: ".x.mp3"
                // still counts.
                if (!child.getName().startsWith(".")) {
                    collectAudioFiles(child, out);
                }
            } else if (isAudioFile(child.getName())) {
                out.add(child.getAbsolutePath());
            }
        }
    }

    private static boolean isAudioFile(String name) {
        // Locale.ROOT lowercases the same way on every device, so "SONG.MP3" matches ".mp3".
        String lower = name.toLowerCase(Locale.ROOT);
        for (String extension : AUDIO_EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A scan started elsewhere (the sidebar's, through MediaScanService) ends with this event.
     */
    @Override
    public void onEffectChanged(Object event) {
        // Acts only while showing a scan that is not its own. The event from this screen's own
        // scan, and any event while idle or done, is ignored.
        if (event instanceof MusicDataChangedEvent && state == STATE_SCANNING && !ownScan) {
            // The library size is counted off the main thread, then shown by onDataLoaded.
            loadDataAsync();
        }
    }

    @Override
    protected Object loadData(Object lastData) {
        // Returns the count boxed as an Integer, which onDataLoaded casts back.
        return DatabaseManager.getInstance().countVisibleMusic();
    }

    @Override
    protected void onDataLoaded(Object lastData, Object data) {
        // Checked again because the state can change between the request and the delivery.
        if (state == STATE_SCANNING && !ownScan) {
            showResult(null, (Integer) data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sidebar's scan may only have begun after this screen was created.
        if (state == STATE_IDLE && MusicScanManager.getInstance().isScanning()) {
            showScanning(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Only this screen's own scan asks before leaving. With a scan started elsewhere, back
        // leaves at once.
        if (state == STATE_SCANNING && ownScan) {
            // ScanInterruptAction (code 5) asks first and calls interruptScan on confirm.
            DialogFactory.createActionDialog(5, new ActionArgs()).show(getSupportFragmentManager(), null);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Leaves the running scan: the screen closes and no longer shows its result; the library
     * scan itself completes in the background, so the database is never left half written.
     */
    public void interruptScan() {
        // The flag is set before finish, so the posted result runnable sees it and skips
        // showResult.
        interrupted = true;
        finish();
    }
}
