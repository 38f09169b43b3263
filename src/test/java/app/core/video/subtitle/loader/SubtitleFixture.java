package app.core.video.subtitle.loader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.lb.country.LanguageNameHelper;
import com.lb.library.dialog.DialogHelper;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.PlayerEngine;
import com.prisario.mediaplayer.player.module.SleepTimer;
import com.prisario.music.model.player.module.PlaybackFixture;
import com.prisario.video.activity.VideoPlayActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.config.LyricPaths;
import app.core.skin.theme.ThemeManager;
import app.database.MediaDao;
import app.video.util.VideoPrefs;
import bus.EventBus;
import app.core.video.event.player.VideoProgressEvent;

/**
 * Set-up shared by the subtitle tests: fresh singletons, videos on disk that Robolectric's
 * MediaPlayer knows and that are stored in the video library, a queue that holds them (loaded,
 * not playing), and waits for the background loads and downloads.
 */
public final class SubtitleFixture {

    public static final int DURATION = 60_000;

    private SubtitleFixture() {
    }

    public static void reset() throws Exception {
        PlaybackFixture.resetSingletons();
        clear(AudioController.class, "instance");
        clear(SleepTimer.class, "instance");
        clear(PlayerEngine.class, "instance");
        clear(Class.forName("app.database.DatabaseManager"), "instance");
        clear(VideoPrefs.class, "instance");
        clear(ThemeManager.class, "instance");
        clear(LanguageNameHelper.class, "instance");
        Field dialogs = DialogHelper.class.getDeclaredField("instances");
        dialogs.setAccessible(true);
        ((Map<?, ?>) dialogs.get(null)).clear();
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Empties the folder that downloaded subtitles are saved in (the one of the first test of the
     * run, as its path is fixed when first read).
     */
    public static void removeSavedSubtitles() {
        File[] saved = new File(LyricPaths.VIDEO_SUBTITLE_DIR).listFiles();
        for (int i = 0; saved != null && i < saved.length; i++) {
            saved[i].delete();
        }
    }

    public static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * A video file of DURATION ms in dir, stored in the video library (its status is its row id).
     */
    public static MediaItem video(File dir, String fileName) throws IOException {
        File file = new File(dir, fileName);
        file.getParentFile().mkdirs();
        file.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        MediaItem item = new MediaItem();
        item.setPath(file.getAbsolutePath());
        item.setTitle(fileName.substring(0, fileName.lastIndexOf('.')));
        item.setMediaType(1);
        MediaDao.containsMediaItems(Collections.singletonList(item));
        return item;
    }

    /**
     * Queues the videos with the first one current, loaded but paused.
     */
    public static void queue(MediaItem... items) throws InterruptedException {
        AudioController.getInstance().playMusicListWithMode(Arrays.asList(items), 0, 0);
        settle();
    }

    public static VideoPlayActivity startPlayer() throws InterruptedException {
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class).setup().get();
        settle();
        return player;
    }

    /**
     * The player's position reaches ms, as the player reports it while playing.
     */
    public static void playAt(int ms) {
        EventBus.getDefault().post(VideoProgressEvent.of(ms));
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting until " + what);
    }

    /**
     * A tap at (x, y) of the view, inside its own bounds.
     */
    public static void tap(View view, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        idle();
    }
}
