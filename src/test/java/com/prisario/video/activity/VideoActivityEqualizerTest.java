/*
 * Checks VideoActivityEqualizer, opened from the player menu while a video is playing. Turning the
 * equalizer on and picking Rock must set the band levels of the platform Equalizer held in
 * EqualizerHelper. The choice must still be shown after the EqualizerManager singleton is dropped.
 * A second test checks that a volume drag that wanders downward stays with the seek bar. Static
 * fields are read and cleared with Robolectric's ReflectionHelpers.
 */
package com.prisario.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.audiofx.Equalizer;
import android.widget.TextView;

import com.prisario.mediaplayer.equalizer.EqualizerHelper;
import com.prisario.mediaplayer.equalizer.EqualizerManager;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.activity.EffectScreens;
import com.prisario.music.view.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityEqualizerTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        VideoScreens.reset();
        VideoScreens.library(storage.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        // The effects stay bound to the session in the helpers until switched off.
        EqualizerManager.getInstance().setEnabled(false, false);
        // Runs after the effects are switched off in the line above.
        VideoScreens.tearDown();
    }

    private static String effectName(VideoActivityEqualizer screen) {
        return ((TextView) screen.findViewById(R.id.equalizer_type_text)).getText().toString();
    }

    @Test
    public void aPresetPickedWithTheEqualizerOnShapesTheVideosSoundAndIsKept() {
        // Plays "Alpine Lake" from the Movies folder and then opens the equalizer from the player
        // menu, so that a session is active when the effect is applied.
        VideoPlayActivity player = VideoScreens.play(VideoScreens.openFolder("Movies"), "Alpine Lake");
        VideoScreens.tapInPlayerMenu(player, player.getString(R.string.equalizer));
        VideoActivityEqualizer screen = VideoScreens.startNext(player, VideoActivityEqualizer.class);
        assertTrue(AudioController.getInstance().isPlaying());

        // The equalizer is switched on before the preset is chosen, which makes the band levels
        // apply to the effect.
        screen.findViewById(R.id.equalizer_toggle).performClick();
        screen.findViewById(R.id.equalizer_type_layout).performClick();
        VideoScreens.clickPopupItem("Rock");

        assertEquals("Rock", effectName(screen));
        // Reads the Equalizer from a static field of EqualizerHelper; getBandLevel returns
        // millibels, so Rock sets 500, 300, -100, 300 and 500 on bands 0 to 4.
        Equalizer effect = ReflectionHelpers.getStaticField(EqualizerHelper.class, "equalizer");
        assertTrue(effect.getEnabled());
        int[] rock = {500, 300, -100, 300, 500};
        for (short band = 0; band < 5; band++) {
            assertEquals(rock[band], effect.getBandLevel(band));
        }
        // Dropping the singleton means the new screen cannot take Rock or the switched-on toggle
        // from the old in-memory manager.
        ReflectionHelpers.setStaticField(EqualizerManager.class, "instance", null);
        VideoActivityEqualizer again = Robolectric.buildActivity(VideoActivityEqualizer.class).setup().get();
        assertEquals("Rock", effectName(again));
        assertTrue(again.findViewById(R.id.equalizer_toggle).isSelected());
    }

    @Test
    public void aVolumeDragThatWandersDownStaysWithTheBarInsteadOfScrollingTheScreen() {
        // The shared helper drags the volume bar along a path that drifts downward; ending at the
        // maximum shows the drag stayed with the bar.
        SeekBar volume = EffectScreens.dragVolumeWanderingDown(
                Robolectric.buildActivity(VideoActivityEqualizer.class).setup().get());
        assertEquals(volume.getMax(), volume.getProgress());
    }
}
