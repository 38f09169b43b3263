/*
 * Tests the desktop lyrics window turned on from the lyric settings of the now-playing screen.
 * setUp builds the library, writes an .lrc file beside the first song with lines at 0 s and 20 s,
 * plays and then pauses that song so a current song exists, and sets up MusicPlayActivity.
 * window() finds the lyrics window among the views the shadow WindowManager holds, and the tests
 * move the activity through stop and resume to expect it only while the app is in the background.
 * Lines drawn in the playing colour are read through ShownLyrics with LyricView's private
 * currentColor field, and each control's effect is also checked in MusicPreferences.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.LibraryScreens.await;
import static com.prisario.music.activity.LibraryScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppHolder;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.LrcSearcher;
import com.prisario.music.model.lrc.desk.DeskLrcManager;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.model.lrc.view.ShownLyrics;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.service.MusicPlayService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import app.dialog.LyricSettingsDialog;
import app.video.util.FloatWindowPermission;
import app.music.util.MusicPreferences;
import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * Desktop lyrics: turned on in the lyric settings of the now-playing screen, a window over other
 * apps shows the playing line while this app is in the background.
 */
@RunWith(RobolectricTestRunner.class)
public class DeskLyricsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AudioController controller;
    private ActivityController<MusicPlayActivity> screen;

    @Before
    public void setUp() throws Exception {
        LibraryScreens.reset();
        // The desktop lyrics manager is recreated per test so no window or state from an earlier
        // test remains.
        ReflectionHelpers.setStaticField(DeskLrcManager.class, "instance", null);
        // No screen of an earlier test counts as open or in the foreground.
        ReflectionHelpers.setField(AppHolder.getInstance(), "createdCount", 0);
        ReflectionHelpers.setField(AppHolder.getInstance(), "foregroundCount", 0);
        // Cached lyrics are cleared so the .lrc file written below is the one looked up.
        LrcSearcher.clearCache();
        // The overlay permission is granted, as a window over other apps needs it.
        ShadowSettings.setCanDrawOverlays(true);
        List<Music> songs = LibraryScreens.library(folder.getRoot());
        // The lyrics file sits beside the song with ".mp3" replaced by ".lrc"; seeking past 20 s
        // makes the second line the playing one.
        Files.write(new File(songs.get(0).getPath().replace(".mp3", ".lrc")).toPath(),
                "[00:00.00]Morning light\n[00:20.00]Blue again\n".getBytes(StandardCharsets.UTF_8));
        controller = AudioController.getInstance();
        // Playing then pausing without fade leaves a current song and position while no audio runs
        // during the test.
        controller.setMusicQueue(songs, 0);
        await(() -> controller.isPlaying());
        controller.pauseWithoutFade();
        await(() -> !controller.isPlaying());
        screen = Robolectric.buildActivity(MusicPlayActivity.class).setup();
        settle();
    }

    @After
    public void tearDown() {
        // The window goes before the test ends, so its removal is not left to a later test.
        DeskLrcManager.getInstance().setForeground(false);
        // settle lets the window's removal finish, and overlayAllowed is reset so the granted
        // permission doesn't reach the next test.
        settle();
        ReflectionHelpers.setStaticField(FloatWindowPermission.class, "overlayAllowed", false);
    }

    /**
     * The lyric settings' desktop lyrics button on the song's lyric page.
     */
    private View deskButton() {
        MusicPlayActivity play = screen.get();
        // The pager item opens the lyric page, whose settings button shows LyricSettingsDialog;
        // the desk button is read from that dialog's view.
        play.findViewById(R.id.item_play_pager).performClick();
        play.findViewById(R.id.music_play_lrc_setting).performClick();
        settle();
        for (Fragment fragment : play.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LyricSettingsDialog) {
                return fragment.getView().findViewById(R.id.lyric_desk_select);
            }
        }
        throw new AssertionError("no lyric settings shown");
    }

    /**
     * The desktop lyrics window, or null when none is shown.
     */
    private static View window() {
        WindowManager manager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
            // A view counts only while it holds the lyrics view and still has a parent; one whose
            // parent is null is not treated as shown.
            if (view.findViewById(R.id.desk_lrc_view) != null && view.getParent() != null) {
                return view;
            }
        }
        return null;
    }

    /**
     * Desktop lyrics turned on, and the app sent to the background.
     */
    private View shownInBackground() {
        deskButton().performClick();
        // Pausing and stopping the activity puts the app in the background, which is when the
        // window is expected.
        screen.pause().stop();
        settle();
        View window = window();
        assertTrue(window != null);
        return window;
    }

    /**
     * The lines drawn in the playing line's colour.
     */
    private static List<String> current(View window) {
        LyricView lyrics = window.findViewById(R.id.desk_lrc_view);
        return ShownLyrics.inColor(lyrics, currentColor(lyrics));
    }

    private static int currentColor(LyricView lyrics) {
        return ReflectionHelpers.getField(lyrics, "currentColor");
    }

    @Test
    public void theWindowShowsThePlayingLineOnlyWhileTheAppIsInTheBackground() {
        View button = deskButton();
        button.performClick();
        // Turning the button on selects it and stores the preference, yet no window appears while
        // the screen is in the foreground.
        assertTrue(button.isSelected());
        assertTrue(MusicPreferences.getInstance().isShowDesktopLyrics());
        assertNull(window());

        screen.pause().stop();
        settle();
        View window = window();
        await(() -> current(window).equals(List.of("Morning light")));
        // 25 000 ms lies past the line at 20 s, so "Blue again" becomes the line in the playing
        // colour.
        controller.seekTo(25_000, false);
        await(() -> current(window).equals(List.of("Blue again")));

        // Bringing the screen back to the foreground removes the window.
        screen.start().resume();
        settle();
        assertNull(window());
    }

    @Test
    public void theLockButtonLetsTouchesThroughAndHidesTheButtons() {
        View window = shownInBackground();

        // Locking adds FLAG_NOT_TOUCHABLE, hides the top buttons, stores the lock and shows the
        // locked tip.
        window.findViewById(R.id.desk_lrc_lock).performClick();

        int flags = ((WindowManager.LayoutParams) window.getLayoutParams()).flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        assertNotEquals(View.VISIBLE, window.findViewById(R.id.desk_lrc_top).getVisibility());
        assertTrue(MusicPreferences.getInstance().isDeskLrcLock());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.desk_lrc_locked_tips),
                ShadowToast.getTextOfLatestToast());

        // A locked window takes no touch: the notification's desktop lyrics button unlocks it.
        Robolectric.buildService(MusicPlayService.class,
                new Intent(MusicPlayService.ACTION_DESK_LRC_LOCK)).create().startCommand(0, 1);
        settle();

        flags = ((WindowManager.LayoutParams) window.getLayoutParams()).flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertFalse(MusicPreferences.getInstance().isDeskLrcLock());
    }

    @Test
    public void theLargerTextButtonGrowsTheLinesAndIsKept() {
        View window = shownInBackground();
        window.findViewById(R.id.desk_lrc_setting).performClick();

        // One tap on the larger-text button stores size 18, and every drawn row must measure 18 sp
        // converted to pixels, within 0.01.
        window.findViewById(R.id.desk_lrc_font_zoom_in).performClick();

        assertEquals(18, MusicPreferences.getInstance().getDeskLrcSize());
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                window.getResources().getDisplayMetrics());
        for (ShownLyrics.Row row : ShownLyrics.rows(window.findViewById(R.id.desk_lrc_view))) {
            assertEquals(row.toString(), px, row.textSize, 0.01f);
        }
    }

    @Test
    public void aPresetColourPairColoursThePlayingLineAndIsKept() {
        View window = shownInBackground();
        await(() -> current(window).equals(List.of("Morning light")));
        LyricView lyrics = window.findViewById(R.id.desk_lrc_view);
        // The playing colour is recorded before the settings panel opens, so the preset's change
        // can be compared against it.
        int before = currentColor(lyrics);
        window.findViewById(R.id.desk_lrc_setting).performClick();
        settle();

        RecyclerView presets = window.findViewById(R.id.recyclerview);
        // The preset at position 2 changes the playing colour, keeps "Morning light" as the only
        // line drawn in it and stores position 2.
        presets.getLayoutManager().findViewByPosition(2).performClick();

        assertNotEquals(before, currentColor(lyrics));
        assertEquals(List.of("Morning light"), ShownLyrics.inColor(lyrics, currentColor(lyrics)));
        assertEquals(2, MusicPreferences.getInstance().getDeskLrcPresetColorPosition());
    }

    @Test
    public void theCloseButtonTurnsDesktopLyricsOff() {
        View window = shownInBackground();

        // The close button removes the window and turns the preference off, so a full foreground
        // and background cycle shows no window again.
        window.findViewById(R.id.desk_lrc_cancel).performClick();

        assertNull(window());
        assertFalse(MusicPreferences.getInstance().isShowDesktopLyrics());
        screen.start().resume().pause().stop();
        settle();
        assertNull(window());
    }
}
