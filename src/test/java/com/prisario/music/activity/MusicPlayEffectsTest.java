/*
 * Opens the now-playing screen on each of its sound pages and checks that controls there change
 * the Android audio effects the app holds. It also checks the values VolumeUtils and
 * MusicPreferences report and what the database keeps. The class runs with a five-band equalizer
 * shadow, so band arrays and indexes here have five entries. setUp resets the shared state,
 * restarts the effects, builds the library and starts playback before any screen exists.
 * EffectScreens.live returns the effect object an app controller holds, or null when none is live.
 * EffectScreens.restart, also called mid-test, makes later screens read what was saved.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.LibraryScreens.await;
import static com.prisario.music.activity.LibraryScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.music.activity.fragment.EqualizerFragment;
import com.prisario.music.activity.fragment.PlayEffectFragment;
import com.prisario.music.activity.fragment.VisualizerFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.model.glvisualizer.OpenGLVisualizer;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import app.audio.effects.AudioSessionManager;
import app.audio.effects.BassBoostController;
import app.audio.effects.EqualizerController;
import app.audio.effects.LoudnessController;
import app.audio.effects.ReverbController;
import app.audio.effects.VirtualizerController;
import app.audio.effects.VolumeUtils;
import app.database2.DatabaseManager;
import app.music.util.MusicPreferences;
import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * The now-playing screen's sound pages: the equalizer page (left of the song), the sound page
 * (bass, virtualizer, reverb, volume boost) and the visualizer page (right of it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EffectScreens.FiveBandEqualizer.class)
public class MusicPlayEffectsTest {

    /**
     * Positions in the now-playing pager; position 1 is not used here.
     */
    private static final int EQUALIZER_PAGE = 0;
    private static final int SOUND_PAGE = 2;
    private static final int VISUALIZER_PAGE = 3;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private List<Music> songs;
    private AudioController controller;

    @After
    public void tearDown() {
        // The effects' owners outlive the test: the next test reads its own settings.
        EffectScreens.restart();
    }

    @Before
    public void setUp() throws Exception {
        LibraryScreens.reset();
        EffectScreens.restart();
        songs = LibraryScreens.library(folder.getRoot());
        controller = AudioController.getInstance();
        // Playback starts before any screen is built, so every page opens on a playing song.
        controller.setMusicQueue(songs, 0);
        await(() -> controller.isPlaying());
    }

    /**
     * The now-playing screen, swiped to the page.
     */
    private static View page(int position, Class<? extends Fragment> type) {
        // Builds a new screen on every call, so a call made after a restart reads saved state
        // afresh.
        MusicPlayActivity play = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        settle();
        ((ViewPager) play.findViewById(R.id.music_play_pager)).setCurrentItem(position);
        // Settles once to build the pager, then again after paging so the target page's fragment
        // has its view.
        settle();
        // Returns the view of the first fragment of the asked type; throws when none is attached.
        for (Fragment fragment : play.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " page");
    }

    private static SeekBar band(View page, int index) {
        RecyclerView bands = page.findViewById(R.id.equalizer_recycler);
        // findViewByPosition returns null for a row that is not laid out, so index must be a band
        // on screen.
        return bands.getLayoutManager().findViewByPosition(index).findViewById(R.id.equalizer_item_seek);
    }

    /**
     * Depth-first search from view, returning the first ListView found or null; used to find the
     * list inside a dialog's decor view.
     */
    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = list(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static String effectName(View page) {
        return ((TextView) page.findViewById(R.id.equalizer_effect_name)).getText().toString();
    }

    private static short[] levels(Equalizer equalizer) {
        short[] levels = new short[5];
        // Five bands, matching the shadow the class runs with.
        for (short band = 0; band < 5; band++) {
            levels[band] = equalizer.getBandLevel(band);
        }
        return levels;
    }

    @Test
    public void theSwitchTurnsTheEqualizerOnAndOff() {
        View page = page(EQUALIZER_PAGE, PlayEffectFragment.class);
        View toggle = page.findViewById(R.id.equalizer_toggle_switch);
        assertFalse(toggle.isSelected());
        assertFalse(band(page, 0).isEnabled());
        // No equalizer object exists until the switch is turned on.
        assertNull(EffectScreens.live(EqualizerController.class));

        toggle.performClick();
        settle();

        assertTrue(toggle.isSelected() && band(page, 0).isEnabled());
        // When on, the equalizer object exists and is enabled, and the saved flag agrees.
        assertTrue(EffectScreens.<Equalizer>live(EqualizerController.class).getEnabled());
        assertTrue(VolumeUtils.isEqualizerEnabled());

        toggle.performClick();
        settle();

        assertFalse(toggle.isSelected() || band(page, 0).isEnabled());
        // Turning it off releases the object rather than only disabling it.
        assertNull(EffectScreens.live(EqualizerController.class));
        assertFalse(VolumeUtils.isEqualizerEnabled());
    }

    @Test
    public void aBandDraggedUpIsPlayedAndSavedAsTheCustomCurveThatARestartBringsBack() {
        View page = page(EQUALIZER_PAGE, PlayEffectFragment.class);
        page.findViewById(R.id.equalizer_toggle_switch).performClick();
        settle();
        assertEquals("Flat", effectName(page));

        // Drags band 0's bar from the middle to the top, so progress goes from 50 to 100.
        EffectScreens.dragMiddleToTop(band(page, 0));

        assertEquals(100, band(page, 0).getProgress());
        assertEquals("Custom", effectName(page));
        Equalizer equalizer = EffectScreens.live(EqualizerController.class);
        // getBand takes milliHertz: 60 Hz falls in band 0, now 1500 mB, and 230 Hz in a band still
        // at 0. Progress maps as 50 + level * 50 / 1500, so 1500 gives 100 and 0 gives 50.
        assertEquals(1500, equalizer.getBandLevel(equalizer.getBand(60_000)));
        assertEquals(0, equalizer.getBandLevel(equalizer.getBand(230_000)));
        // The curve is saved after the drag, so the database is polled until band 0 reads 1500.
        await(() -> DatabaseManager.getInstance().getEffect(1, 0).getBand(0) == 1500);

        EffectScreens.restart();
        View again = page(EQUALIZER_PAGE, PlayEffectFragment.class);

        // After a restart the fresh screen shows Custom and the saved bar positions, and the new
        // equalizer plays band 0 at 1500 again.
        assertEquals("Custom", effectName(again));
        assertEquals(100, band(again, 0).getProgress());
        assertEquals(50, band(again, 1).getProgress());
        assertEquals(1500, EffectScreens.<Equalizer>live(EqualizerController.class).getBandLevel((short) 0));
    }

    @Test
    public void aPresetPickedFromTheMenuTurnsTheEqualizerOnWithItsCurveAndIsKept() {
        View page = page(EQUALIZER_PAGE, PlayEffectFragment.class);

        page.findViewById(R.id.equalizer_effect_name).performClick();
        // Picking a preset turns the switch on without a separate click.
        LibraryScreens.clickMenuItem("Rock");
        settle();

        // Rock's five bands: the averages of its ten-band curve's pairs.
        short[] rock = {450, 50, -250, 200, 450};
        assertEquals("Rock", effectName(page));
        assertTrue(page.findViewById(R.id.equalizer_toggle_switch).isSelected());
        assertEquals(Arrays.toString(rock),
                Arrays.toString(levels(EffectScreens.live(EqualizerController.class))));
        // Band 0 at 450 mB maps to 50 + 450 * 50 / 1500 = 65.
        assertEquals(65, band(page, 0).getProgress());

        EffectScreens.restart();
        View again = page(EQUALIZER_PAGE, PlayEffectFragment.class);

        // The preset's name, the switch and its curve all come back after the restart.
        assertEquals("Rock", effectName(again));
        assertTrue(again.findViewById(R.id.equalizer_toggle_switch).isSelected());
        assertEquals(Arrays.toString(rock),
                Arrays.toString(levels(EffectScreens.live(EqualizerController.class))));
    }

    @Test
    public void theBassDialSetsTheBassBoostsStrength() {
        // Switched on before the page is built, so the page opens with effects enabled.
        AudioSessionManager.getInstance().setEqualizerEnabled(true, true);
        View page = page(SOUND_PAGE, EqualizerFragment.class);

        // Half of the dial's 270 degree arc.
        EffectScreens.turn(page.findViewById(R.id.equalizer_bass_rotate), 135);

        // 135 of 270 degrees sets progress 50, which becomes strength 500 on BassBoost's 0 to 1000
        // scale and 0.5 saved.
        assertEquals(50, ((RotateStepBar) page.findViewById(R.id.equalizer_bass_rotate)).getProgress());
        await(() -> EffectScreens.live(BassBoostController.class) != null);
        assertEquals(500, EffectScreens.<BassBoost>live(BassBoostController.class).getRoundedStrength());
        assertEquals(0.5f, VolumeUtils.getBassStrength(), 0.001f);
        // Only the turned dial creates its effect; the virtualizer stays null.
        assertNull(EffectScreens.live(VirtualizerController.class));
    }

    @Test
    public void theVirtualizerDialSetsTheVirtualizersStrength() {
        AudioSessionManager.getInstance().setEqualizerEnabled(true, true);
        View page = page(SOUND_PAGE, EqualizerFragment.class);

        // A third of the dial's arc.
        EffectScreens.turn(page.findViewById(R.id.equalizer_virtual_rotate), 90);

        await(() -> EffectScreens.live(VirtualizerController.class) != null);
        // 90 of 270 degrees is a third: strength 330 on the 0 to 1000 scale and 0.33 saved.
        assertEquals(330, EffectScreens.<Virtualizer>live(VirtualizerController.class).getRoundedStrength());
        assertEquals(0.33f, VolumeUtils.getVirtualizerStrength(), 0.001f);
        assertNull(EffectScreens.live(BassBoostController.class));
    }

    @Test
    public void aReverbPickedFromItsMenuIsPlayedShownAndKept() {
        AudioSessionManager.getInstance().setEqualizerEnabled(true, true);
        View page = page(SOUND_PAGE, EqualizerFragment.class);
        // No reverb is set at start.
        assertEquals("None", ((TextView) page.findViewById(R.id.equalizer_reverb)).getText().toString());

        page.findViewById(R.id.equalizer_reverb_layout).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView items = list(menu.getWindow().getDecorView());
        assertEquals("Large hall", items.getAdapter().getItem(5));
        // Item 5 is clicked with a view from the adapter, as the list would pass it.
        items.performItemClick(items.getAdapter().getView(5, null, items), 5, 5);

        // The menu closes on the pick; the label, the live preset and the saved index 5 all match.
        assertFalse(menu.isShowing());
        assertEquals("Large hall", ((TextView) page.findViewById(R.id.equalizer_reverb)).getText().toString());
        assertEquals(PresetReverb.PRESET_LARGEHALL, EffectScreens.<PresetReverb>live(ReverbController.class).getPreset());
        assertEquals(5, VolumeUtils.getReverbIndex());
    }

    @Test
    public void theVolumeBoostButtonTurnsTheLoudnessEnhancerOnWithAtLeastAThird() {
        View page = page(SOUND_PAGE, EqualizerFragment.class);
        View boost = page.findViewById(R.id.equalizer_volume_boost);

        // Starting from off, one click turns the boost on.
        boost.performClick();

        assertTrue(boost.isSelected());
        // The enhancer's target gain is 300 mB, saved as 0.3.
        assertEquals(300f, EffectScreens.<LoudnessEnhancer>live(LoudnessController.class).getTargetGain(), 0.1f);
        assertTrue(VolumeUtils.isVolumeBoostEnabled());
        assertEquals(0.3f, VolumeUtils.getVolumeBoost(), 0.001f);

        boost.performClick();

        assertFalse(boost.isSelected());
        // A second click releases the enhancer and clears the flag.
        assertNull(EffectScreens.live(LoudnessController.class));
        assertFalse(VolumeUtils.isVolumeBoostEnabled());
    }

    @Test
    public void aTapOnTheVisualizerShowsTheNextKindWhichTheNextScreenKeeps() {
        View page = page(VISUALIZER_PAGE, VisualizerFragment.class);
        OpenGLVisualizer visualizer = page.findViewById(R.id.glvisualizer);
        int first = visualizer.getType();

        visualizer.performClick();

        // Types cycle: if first is the last type, TYPE_COUNT - 1, next wraps to 0.
        int next = (first + 1) % OpenGLVisualizer.TYPE_COUNT;
        assertEquals(next, visualizer.getType());
        assertEquals(next, MusicPreferences.getInstance().getGlVisualizer());
        // A new screen reads the saved type and opens on it.
        View again = page(VISUALIZER_PAGE, VisualizerFragment.class);
        assertEquals(next, ((OpenGLVisualizer) again.findViewById(R.id.glvisualizer)).getType());
    }
}
