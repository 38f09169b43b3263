/*
 * Tests the effect group screen as reached from the now-playing screen's sound button, with the
 * library queued and playing before each test. Using a group's row applies its bass boost,
 * virtualizer and reverb levels and an effect preset index, and the header switch removes them
 * again. A second test drags the volume bar while the finger drifts upward. EffectScreens.restart
 * runs both before and after each test because the effects' owners outlive a single test.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.LibraryScreens.await;
import static com.prisario.music.activity.LibraryScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.audiofx.BassBoost;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.audio.effects.BassBoostController;
import app.audio.effects.ReverbController;
import app.audio.effects.VirtualizerController;
import app.audio.effects.VolumeUtils;
import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityEffectGroupTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // The effects' owners outlive the test: the next test reads its own settings.
        EffectScreens.restart();
    }

    @Before
    public void setUp() throws Exception {
        LibraryScreens.reset();
        EffectScreens.restart();
        List<Music> songs = LibraryScreens.library(folder.getRoot());
        AudioController controller = AudioController.getInstance();
        controller.setMusicQueue(songs, 0);
        // The test waits until the controller reports playing before any screen is opened.
        await(() -> controller.isPlaying());
    }

    /**
     * The effect group screen as the now-playing screen's sound button opens it.
     */
    private static ActivityEffectGroup open() {
        // The now-playing screen is settled before its sound button is clicked.
        MusicPlayActivity play = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        settle();
        // The click only records an intent; the group screen is built from it and settled so its
        // list is laid out.
        play.findViewById(R.id.music_play_pager_sound).performClick();
        Intent opened = shadowOf(play).getNextStartedActivity();
        ActivityEffectGroup group = Robolectric.buildActivity(ActivityEffectGroup.class, opened).setup().get();
        settle();
        return group;
    }

    /**
     * The use button of the effect's row (the header is row 0).
     */
    private static TextView use(ActivityEffectGroup group, int row) {
        // Scrolling first makes sure the row is laid out, since findViewByPosition returns null
        // for a position that has no view.
        RecyclerView list = group.findViewById(R.id.effect_group_recycle_view);
        list.scrollToPosition(row);
        settle();
        return list.getLayoutManager().findViewByPosition(row).findViewById(R.id.group_effect_item_use);
    }

    @Test
    public void anEffectInUsePlaysItsLevelsUntilTheHeadersSwitchTurnsTheGroupOff() {
        ActivityEffectGroup group = open();
        View groupSwitch = group.findViewById(R.id.effect_group_select);
        assertFalse(groupSwitch.isSelected());
        // Before any click, row 2 reads Use and the header switch is unselected.
        assertEquals("Use", use(group, 2).getText().toString());

        // 3D rotate: little bass, full virtualizer, a medium room.
        use(group, 2).performClick();
        settle();

        assertEquals("In use", use(group, 2).getText().toString());
        // Using row 2 leaves row 1 on Use, while the header switch turns selected and shows the
        // group's name.
        assertEquals("Use", use(group, 1).getText().toString());
        assertTrue(groupSwitch.isSelected());
        assertEquals("3D rotate", ((TextView) group.findViewById(R.id.effect_group_name)).getText().toString());
        // live returns the effect object a controller currently holds. Row 2 must set bass
        // strength 100, virtualizer strength 1000, the medium-room reverb and preset index 1.
        assertEquals(100, EffectScreens.<BassBoost>live(BassBoostController.class).getRoundedStrength());
        assertEquals(1000, EffectScreens.<Virtualizer>live(VirtualizerController.class).getRoundedStrength());
        assertEquals(PresetReverb.PRESET_MEDIUMROOM, EffectScreens.<PresetReverb>live(ReverbController.class).getPreset());
        assertEquals(1, VolumeUtils.getEffectPreset());

        groupSwitch.performClick();
        settle();

        // Turning the group off leaves every controller without an effect, so live returns null,
        // and the preset index returns to -1.
        assertEquals("Use", use(group, 2).getText().toString());
        assertNull(EffectScreens.live(BassBoostController.class));
        assertNull(EffectScreens.live(VirtualizerController.class));
        assertNull(EffectScreens.live(ReverbController.class));
        assertEquals(-1, VolumeUtils.getEffectPreset());
    }

    @Test
    public void aVolumeDragThatWandersUpStaysWithTheBarInsteadOfScrollingTheList() {
        ActivityEffectGroup group = open();
        SeekBar volume = group.findViewById(R.id.effect_group_volume_seek);

        // Drags the volume bar to its end while the finger drifts by -40. The bar must still reach
        // its maximum, meaning the list did not take over the gesture.
        EffectScreens.dragToTheEndWandering(group, volume, -40);

        assertEquals(volume.getMax(), volume.getProgress());
    }
}
