/*
 * Checks the recycle-bin flow end to end. One song of the temporary library is hidden through the
 * database, and the bin screen is reached from the settings screen's deleted-music entry.
 * Selecting all and restoring must then empty the bin list and put the song back among the unknown
 * set's three songs.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import app.database2.DatabaseManager;
import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityDeletedMusicTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private List<Music> songs;

    @Before
    public void setUp() throws Exception {
        LibraryScreens.reset();
        songs = LibraryScreens.library(folder.getRoot());
    }

    /**
     * Resolves the image view's tint list against its current drawable state. Comparing the colour
     * before and after a click is how the test tells a ticked select-all icon from an unticked
     * one.
     */
    private static int tint(ImageView view) {
        return ImageViewCompat.getImageTintList(view).getColorForState(view.getDrawableState(), 0);
    }

    @Test
    public void aRestoredSongLeavesTheOpenRecycleBin() {
        // Index 2 of the list that library returns is the song the bin must show; the test waits
        // for it below under the title Amber Road.
        Music removed = songs.get(2);
        removed.setStatus(0);
        DatabaseManager.getInstance().hideMusics(Collections.singletonList(removed));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.preference_deleted_music).performClick();
        // Under Robolectric the click only records the started intent, so the bin activity is
        // built from that recorded intent to receive the same extras.
        Intent opened = shadowOf(settings).getNextStartedActivity();
        ActivityDeletedMusic bin = Robolectric.buildActivity(ActivityDeletedMusic.class, opened).setup().get();
        View list = bin.findViewById(R.id.recyclerview);
        LibraryScreens.awaitText(list, "Amber Road");

        ImageView selectAll = bin.findViewById(R.id.main_info_selectall);
        int unticked = tint(selectAll);
        selectAll.performClick();
        // A changed tint is the only sign the test has that the rows were picked before restore is
        // pressed.
        assertNotEquals(unticked, tint(selectAll));
        bin.findViewById(R.id.restore_deleted_music).performClick();

        // The test polls the list until the title is gone rather than asserting at once, so the
        // check holds even if restoring completes after the click returns.
        LibraryScreens.await(() -> !LibraryScreens.texts(list).contains("Amber Road"));
        // Set -15 must now be empty while the unknown set counts all three songs, so the song was
        // moved back rather than dropped.
        assertTrue(DatabaseManager.getInstance().getMusics(new MusicSet(-15)).isEmpty());
        assertEquals(3, DatabaseManager.getInstance().getMusics(MusicSet.createUnknown()).size());
    }
}
