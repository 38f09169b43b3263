/*
 * Tests the launcher shortcuts that MainActivity publishes and the album shortcut pinned from a
 * set's menu, by feeding each shortcut's intent to ActivityShortcutLauncher. setUp builds the
 * library and starts the main screen from the launcher, which publishes the dynamic shortcuts;
 * shortcuts() then collects their intents by id, and launch() builds the launcher activity with
 * one of them and settles. Play shortcuts are expected to finish the launcher at once while
 * playback starts, and page shortcuts to host a fragment in main_fragment_container.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.LibraryScreens.await;
import static com.prisario.music.activity.LibraryScreens.awaitText;
import static com.prisario.music.activity.LibraryScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import com.prisario.music.activity.fragment.AlbumMusicFragment;
import com.prisario.music.activity.fragment.SearchFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.database2.DatabaseManager;
import app.menu.MusicSetMenu;
import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityShortcutLauncherTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity main;
    private AudioController controller;

    @Before
    public void setUp() throws Exception {
        LibraryScreens.reset();
        ActivityAlbumGetterTest.freshGlide();
        LibraryScreens.library(folder.getRoot());
        // The main screen must be started before shortcuts() is called, since it is what publishes
        // them.
        main = LibraryScreens.startFromLauncher();
        controller = AudioController.getInstance();
    }

    /**
     * The launcher shortcuts the main screen published, by id.
     */
    private Map<String, Intent> shortcuts() {
        // Keyed by shortcut id, so a repeated id would keep only the last intent.
        Map<String, Intent> intents = new HashMap<>();
        for (ShortcutInfoCompat shortcut : ShortcutManagerCompat.getDynamicShortcuts(main)) {
            intents.put(shortcut.getId(), shortcut.getIntent());
        }
        return intents;
    }

    private static ActivityShortcutLauncher launch(Intent intent) {
        // setup() runs the launcher's whole start, and settle lets the playback or page loading it
        // posts finish before the caller asserts.
        ActivityShortcutLauncher launcher = Robolectric.buildActivity(ActivityShortcutLauncher.class, intent).setup().get();
        LibraryScreens.settle();
        return launcher;
    }

    @Test
    public void shuffleAllAndContinuePlayPlayWithoutShowingAScreen() {
        Map<String, Intent> shortcuts = shortcuts();
        // Four dynamic shortcuts are expected: shuffle all, continue play, recently added and
        // search songs.
        assertEquals(4, shortcuts.size());

        // The shuffle shortcut finishes the launcher without showing a page and plays all 3
        // library songs with shuffle mode on.
        ActivityShortcutLauncher shuffle = launch(shortcuts.get("shortcut_shuffle_all"));
        assertTrue(shuffle.isFinishing());
        await(() -> controller.isPlaying());
        assertTrue(controller.getAudioMode().isShuffle());
        assertEquals(3, controller.getQueueSize());

        // Playback is paused and confirmed stopped first, so the continue-play shortcut's restart
        // can be told apart from the earlier playback.
        controller.pause();
        await(() -> !controller.isPlaying());
        assertTrue(launch(shortcuts.get("shortcut_continue_play")).isFinishing());
        await(() -> controller.isPlaying());
    }

    @Test
    public void recentlyAddedAndSearchOpenTheirPages() throws Exception {
        // The new song's modification time is set to now so it counts as recently added; it is
        // written straight to the database, and shortcuts() is read again for the fresh intent.
        Music fresh = LibraryScreens.song(folder.getRoot(), "New", 4, "Fresh Tune", "Nora Vale", "New", "Jazz");
        fresh.setDateModified(System.currentTimeMillis());
        DatabaseManager.getInstance().insertMusics(Collections.singletonList(fresh));
        ActivityShortcutLauncher recent = launch(shortcuts().get("shortcut_recent_added"));
        // The recently-added shortcut opens AlbumMusicFragment in the launcher, and the new song
        // appears once the page has loaded.
        assertTrue(recent.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container)
                instanceof AlbumMusicFragment);
        awaitText(recent.findViewById(R.id.main_fragment_container), "Fresh Tune");

        ActivityShortcutLauncher search = launch(shortcuts().get("shortcut_search_songs"));
        // The search shortcut opens SearchFragment in the same container.
        assertTrue(search.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container)
                instanceof SearchFragment);
    }

    @Test
    public void anAlbumAddedToTheHomeScreenOpensItsSongs() {
        MusicSet album = null;
        // Loops over every set returned for -5 and keeps the last one named "Harbour Lights"; the
        // assertion fails when none matches.
        for (MusicSet set : DatabaseManager.getInstance().getMusicSets(-5)) {
            if ("Harbour Lights".equals(set.getName())) {
                album = set;
            }
        }
        assertNotNull(album);
        // The set menu is anchored on the toolbar; its add-to-home-screen item pins a shortcut
        // through the platform ShortcutManager.
        new MusicSetMenu(main, album).show(main.findViewById(R.id.toolbar));
        LibraryScreens.clickMenuItem(main.getString(R.string.add_to_home_screen));

        ShortcutManager manager = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        // Pinning completes later than the click, so the test waits until a pinned shortcut exists
        // before reading its label.
        await(() -> !manager.getPinnedShortcuts().isEmpty());
        ShortcutInfo pinned = manager.getPinnedShortcuts().get(0);
        assertEquals("Harbour Lights", pinned.getShortLabel().toString());

        // The pinned intent opens the album's own songs, "Copper Sky" and "Blue Morning", and
        // leaves out "Amber Road", which isn't on that album.
        ActivityShortcutLauncher launcher = launch(pinned.getIntent());
        View page = launcher.findViewById(R.id.main_fragment_container);
        awaitText(page, "Copper Sky");
        assertTrue(texts(page).contains("Blue Morning"));
        assertFalse(texts(page).contains("Amber Road"));
    }
}
