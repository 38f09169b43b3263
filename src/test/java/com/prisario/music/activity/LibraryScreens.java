package com.prisario.music.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppHolder;
import com.lb.library.storage.StorageHelper;
import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.AudioFocusHelper;
import com.prisario.music.model.player.module.HeadsetPlugController;
import com.prisario.music.model.player.module.ShakeDetector;
import com.prisario.music.model.player.module.SleepTimer;
import com.prisario.music.service.MusicPlayService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.skin.theme.ThemeManager;
import app.database2.DatabaseManager;
import app.database2.DatabaseSupplement;
import app.music.sync.MusicScanManager;
import app.music.util.ClickThrottle;
import app.music.util.MusicPreferences;
import bus.EventBus;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import app.player.widget.MediaSessionManager;

/**
 * Set-up shared by the main screens' tests: fresh singletons, songs on disk that the library and
 * Robolectric's MediaPlayer know, and waits for the screens' background loads.
 */
public final class LibraryScreens {

    static final int DURATION = 200_000;

    private LibraryScreens() {
    }

    /**
     * Drops the singletons that hold the previous test's application and listeners.
     */
    static void reset() {
        for (Class<?> type : new Class<?>[]{AudioController.class, DatabaseManager.class, MusicPreferences.class,
                DatabaseSupplement.class, SleepTimer.class, AudioFocusHelper.class, HeadsetPlugController.class,
                ShakeDetector.class, MediaSessionManager.class, MusicScanManager.class, ThemeManager.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        ReflectionHelpers.setStaticField(MusicPlayService.class, "running", false);
        MainActivity.currentPage = 0;
        ReflectionHelpers.setStaticField(ClickThrottle.class, "lastClickTime", 0L);
        AppHolder.getInstance().setInitialized(false);
        ReflectionHelpers.setField(EventBus.getDefault(), "bus", new Bus(ThreadEnforcer.ANY));
        // The storage list is read again for this test's storage.
        ReflectionHelpers.<List<?>>getStaticField(StorageHelper.class, "mountedVolumes").clear();
    }

    /**
     * A song whose file exists under dir/folder and plays for DURATION ms.
     */
    static Music song(File dir, String folder, int id, String title, String artist, String album, String genre)
            throws IOException {
        File parent = new File(dir, folder);
        parent.mkdirs();
        File file = new File(parent, "track" + id + ".mp3");
        file.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        Music music = new Music(id);
        music.setPath(file.getAbsolutePath());
        music.setTitle(title);
        music.setArtist(artist);
        music.setAlbum(album);
        music.setGenre(genre);
        music.setDuration(DURATION);
        return music;
    }

    /**
     * Three songs in the library, put there the way a scan does, with the player ready.
     */
    static List<Music> library(File dir) throws IOException {
        List<Music> songs = new ArrayList<>();
        songs.add(song(dir, "Road Trip", 1, "Blue Morning", "Nora Vale", "Harbour Lights", "Jazz"));
        songs.add(song(dir, "Road Trip", 2, "Copper Sky", "Nora Vale", "Harbour Lights", "Jazz"));
        songs.add(song(dir, "Late Night", 3, "Amber Road", "The Tin Kites", "Static Bloom", "Rock"));
        DatabaseManager.getInstance().insertMusics(songs);
        AudioController controller = AudioController.getInstance();
        await(() -> ReflectionHelpers.<Boolean>getField(controller, "queueLoaded"));
        return songs;
    }

    /**
     * Starts the screen the manifest's launcher opens: the launcher, then the screen it opens.
     */
    static MainActivity startFromLauncher() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        settle();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        if (!launcher.isFinishing() || next == null) {
            fail("the launcher opened no screen");
        }
        Activity opened = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        settle();
        return (MainActivity) opened;
    }

    /**
     * Runs the main looper (and lets simulated time pass) until the condition holds, giving the
     * background loads time.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            sleep();
        }
    }

    /**
     * Lets pending background work and the main looper's posts finish.
     */
    public static void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The texts of the shown TextViews under the view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Waits until the view shows the text.
     */
    static void awaitText(View view, String text) {
        await(() -> texts(view).contains(text));
    }

    /**
     * The shown view under root whose text is exactly the text, or null.
     */
    public static View findText(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The songs' titles, in order.
     */
    public static List<String> titles(List<Music> musics) {
        List<String> titles = new ArrayList<>();
        for (Music music : musics) {
            titles.add(music.getTitle());
        }
        return titles;
    }

    /**
     * The row of the list that shows the text.
     */
    public static View row(View list, String text) {
        View view = findText(list, text);
        if (view == null) {
            fail("no row shows " + text);
        }
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Taps the row of the list that shows the text (the row itself, not the text).
     */
    static void clickRow(View list, String text) {
        row(list, text).performClick();
    }

    /**
     * Taps the row of the popup menu shown last whose title is the text.
     */
    public static void clickMenuItem(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) {
            fail("no menu is shown");
        }
        clickListItem((ListView) popup.getContentView(), text);
    }

    /**
     * Taps the row of the menu's list that shows the text.
     */
    public static void clickListItem(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (findText(row, text) != null) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        fail("the menu has no " + text);
    }

    /**
     * The first ListView under the view, or null.
     */
    public static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
