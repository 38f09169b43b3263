package com.prisario.video.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppHolder;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.equalizer.EqualizerManager;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.PlayerEngine;
import com.prisario.mediaplayer.player.module.SleepTimer;
import com.prisario.mediaplayer.service.VideoPlayService;
import com.prisario.music.activity.LibraryScreens;
import com.prisario.music.model.player.module.PlaybackFixture;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.skin.theme.ThemeManager;
import app.database.FakeVideoStore;
import app.database.MediaSyncManager;
import app.player.bass.BassPlayerSource;
import app.video.util.ClickGuard;
import app.video.util.FloatWindowPermission;
import app.video.util.VideoPrefs;
import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * Set-up shared by the video screens' tests: fresh singletons, a media store whose videos the
 * library sync reads, files that Robolectric's MediaPlayer plays, and waits for the screens'
 * background work.
 */
public final class VideoScreens {

    private VideoScreens() {
    }

    /**
     * Drops the singletons that hold the previous test's application, listeners and player.
     */
    public static void reset() throws Exception {
        PlaybackFixture.resetSingletons();
        for (Class<?> type : new Class<?>[]{AudioController.class, VideoPrefs.class, MediaSyncManager.class,
                PlayerEngine.class, SleepTimer.class, EqualizerManager.class, ThemeManager.class,
                Class.forName("app.database.DatabaseManager")}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        ReflectionHelpers.setStaticField(BassPlayerSource.class, "sharedAudioSessionId", -1);
        ReflectionHelpers.setStaticField(VideoPlayService.class, "running", false);
        ReflectionHelpers.setStaticField(ClickGuard.class, "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(FloatWindowPermission.class, "overlayAllowed", false);
        VideoMainActivity.currentVideoPath = null;
        AppHolder.getInstance().setInitialized(false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Pauses the video player of the test that ends, so its progress timer stops.
     */
    public static void tearDown() throws Exception {
        Object controller = ReflectionHelpers.getStaticField(AudioController.class, "instance");
        if (controller != null) {
            ((AudioController) controller).pausePlayback();
            settle();
        }
        reset();
    }

    /**
     * A video file of the size in the store, known to the MediaPlayer as playing for durationMs.
     */
    public static File addVideo(FakeVideoStore store, int id, File folder, String name, long sizeBytes,
                                int durationMs) {
        File file = new File(folder, name);
        store.addVideo(id, file, sizeBytes, durationMs, 1280, 720);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file;
    }

    /**
     * Four videos in two folders (Movies: Harbor Walk, Alpine Lake, City Lights; Camera: Birthday)
     * and one too small to list, put in the library by the sync the scan runs.
     */
    public static FakeVideoStore library(File root) {
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.addExternalDir(root.getPath());
        FakeVideoStore store = FakeVideoStore.register();
        File movies = new File(root, "Movies");
        File camera = new File(root, "Camera");
        addVideo(store, 1, movies, "Harbor Walk.mp4", 3_000_000, 95_000);
        addVideo(store, 2, movies, "Alpine Lake.mp4", 1_000_000, 300_000);
        addVideo(store, 3, movies, "City Lights.mp4", 2_000_000, 150_000);
        addVideo(store, 4, camera, "Birthday.mp4", 5_000_000, 60_000);
        addVideo(store, 5, camera, "tiny.mp4", 50_000, 5_000);
        sync();
        return store;
    }

    public static void sync() {
        MediaSyncManager.getInstance().syncMediaLibrary(RuntimeEnvironment.getApplication());
        settle();
    }

    /**
     * The main video screen, its folder list loaded.
     */
    public static VideoMainActivity openMain() {
        VideoMainActivity main = Robolectric.buildActivity(VideoMainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerview);
        await(() -> list.getChildCount() > 0);
        return main;
    }

    /**
     * The folder's screen, opened by tapping its row on the main screen, its videos loaded.
     */
    public static FolderVideoActivity openFolder(String name) {
        VideoMainActivity main = openMain();
        row(main.findViewById(R.id.recyclerview), name).performClick();
        FolderVideoActivity folder = startNext(main, FolderVideoActivity.class);
        RecyclerView videos = folder.findViewById(R.id.video_recyclerview);
        await(() -> !column(videos, R.id.tv_video_name).isEmpty());
        return folder;
    }

    /**
     * The player, opened by tapping the video's row in the screen's list, playing it.
     */
    public static VideoPlayActivity play(Activity screen, String title) {
        RecyclerView videos = screen.findViewById(R.id.video_recyclerview);
        row(videos, title).performClick();
        VideoPlayActivity player = startNext(screen, VideoPlayActivity.class);
        AudioController controller = AudioController.getInstance();
        await(() -> controller.isPlaying() && title.equals(controller.getCurrentMediaItem().getTitle()));
        return player;
    }

    /**
     * Opens the player's menu from its settings button and taps the choice showing the text (the
     * nearest view around it that takes taps).
     */
    public static void tapInPlayerMenu(VideoPlayActivity player, String text) {
        ReflectionHelpers.setStaticField(ClickGuard.class, "lastClickTime", 0L);
        player.findViewById(R.id.video_overlay_setting).performClick();
        settle();
        View view = findText(player.findViewById(R.id.video_play_controller_container), text);
        if (view == null) {
            fail("the player's menu has no " + text);
        }
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /**
     * Starts the screen a tapped view asked for, as the system would.
     */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to be started, got " + next);
        }
        T screen = Robolectric.buildActivity(type, next).setup().get();
        settle();
        return screen;
    }

    /**
     * Runs the main looper (and lets simulated time pass) until the condition holds, giving the
     * background loads and the player's threads time.
     */
    public static void await(BooleanSupplier condition) {
        LibraryScreens.await(condition);
    }

    public static void settle() {
        LibraryScreens.settle();
    }

    /**
     * The texts of the shown TextViews under the view, in layout order.
     */
    public static List<String> texts(View view) {
        return LibraryScreens.texts(view);
    }

    /**
     * The texts the list's rows show for the view id, top to bottom.
     */
    public static List<String> column(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
                out.add(((TextView) view).getText().toString());
            }
        }
        return out;
    }

    public static View findText(View root, String text) {
        return LibraryScreens.findText(root, text);
    }

    /**
     * The videos' titles, in order.
     */
    public static List<String> titles(List<MediaItem> videos) {
        List<String> titles = new ArrayList<>();
        for (MediaItem video : videos) {
            titles.add(video.getTitle());
        }
        return titles;
    }

    /**
     * The row of the list that shows the text.
     */
    public static View row(View list, String text) {
        return LibraryScreens.row(list, text);
    }

    /**
     * Taps the row of the popup menu shown last whose title is the text.
     */
    public static void clickPopupItem(String text) {
        LibraryScreens.clickMenuItem(text);
    }

    /**
     * Taps the row whose title is the text in the list of the dialog (a bottom-sheet menu) shown
     * last.
     */
    public static void clickSheetItem(String text) {
        LibraryScreens.clickListItem(LibraryScreens.findList(latestDialog()), text);
    }

    /**
     * The content of the dialog shown last.
     */
    public static View latestDialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            fail("no dialog is shown");
        }
        return dialog.getWindow().getDecorView();
    }

    /**
     * Taps the view showing the text in the dialog shown last.
     */
    public static void clickDialogText(String text) {
        View view = findText(latestDialog(), text);
        if (view == null) {
            fail("the dialog shows no " + text);
        }
        view.performClick();
    }
}
