/*
 * Holds the built-in equalizer curves as a static table of 23 rows and serves them in two shapes.
 * The ten-band equalizer gets the table itself. The five-band one gets a freshly built copy in
 * which each band is the mean of two neighbouring ten-band values. The first column of every row
 * is carried over unchanged in both.
 */
package app.audio.effects;

import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * The equalizer's preset curves, in millibels (-1500 to 1500) per band. Each row starts with the
 * preset's name (a string resource id), then its band levels.
 */
public class EqualizerPresets {

    /**
     * Each row holds 11 values, the name and then ten band levels from left to right;
     * getDefaultPresetValues relies on that width.
     */
    private static final int[][] PRESETS = {
            {R.string.equalizer_effect_user_defined, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {R.string.equalizer_preset_normal, 300, 0, 0, 0, 300, 300, 0, 0, 0, 300},
            {R.string.equalizer_preset_classical, 500, 300, 0, -200, -300, -300, 0, 300, 400, 500},
            {R.string.equalizer_preset_dance, 600, 500, 300, 0, -100, 0, 300, 500, 500, 300},
            {R.string.equalizer_preset_flat, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {R.string.equalizer_preset_folk, 300, 200, 0, 100, 200, 200, 100, 0, 200, 300},
            {R.string.equalizer_preset_heavy_metal, 400, 300, 100, 300, 0, 0, 100, 300, 400, 400},
            {R.string.equalizer_preset_hip_hop, 500, 400, 200, 300, -100, -100, 200, 100, 300, 300},
            {R.string.equalizer_preset_jazz, 400, 300, 100, 200, -200, -200, 0, 200, 300, 400},
            {R.string.equalizer_preset_pop, -100, 0, 200, 400, 500, 400, 200, 0, -100, -200},
            {R.string.equalizer_preset_rock, 500, 400, 200, -100, -300, -200, 100, 300, 400, 500},
            {R.string.equalizer_preset_bass, 800, 600, 400, 200, 0, 0, 0, 0, 0, 0},
            {R.string.equalizer_preset_treble, 0, 0, 0, 0, 0, 200, 400, 600, 700, 800},
            {R.string.equalizer_preset_vocal, -200, -100, 0, 300, 500, 500, 300, 0, -100, -200},
            {R.string.equalizer_preset_electronic, 500, 400, 100, 0, -200, 200, 100, 200, 500, 600},
            {R.string.equalizer_preset_latin, 400, 200, 0, 0, -100, -100, -100, 0, 300, 500},
            {R.string.equalizer_preset_acoustic, 400, 400, 300, 100, 200, 200, 300, 300, 300, 200},
            {R.string.equalizer_preset_piano, 200, 100, 0, 200, 300, 100, 300, 400, 300, 300},
            {R.string.equalizer_preset_blues, 300, 200, 100, 0, -100, 0, 200, 300, 300, 200},
            {R.string.equalizer_preset_country, 200, 100, 0, 100, 300, 300, 200, 100, 200, 300},
            {R.string.equalizer_preset_rnb, 300, 600, 500, 100, -200, -100, 200, 300, 300, 400},
            {R.string.equalizer_preset_lounge, -300, -100, 0, 200, 400, 300, 0, -100, 200, 100},
            {R.string.equalizer_preset_live, -200, 0, 200, 300, 300, 300, 200, 100, 100, 100},
    };

    /**
     * The ten-band presets: {name, b1 .. b10} per row.
     */
    public static int[][] getPresetValues() {
        // The table itself is returned, not a copy, so a caller that writes into it changes the
        // presets for every later caller.
        return PRESETS;
    }

    /**
     * The five-band presets, one row per effect id 1 .. 23: {name, b1 .. b5}, the five bands
     * taken as the averages of the ten-band curve's pairs.
     */
    public static int[][] getDefaultPresetValues() {
        // A new array is built on each call, with six columns: the name and five bands.
        int[][] values = new int[PRESETS.length][6];
        for (int i = 0; i < PRESETS.length; i++) {
            values[i][0] = PRESETS[i][0];
            for (int band = 0; band < 5; band++) {
                // Five-band band b averages ten-band columns 1 + 2b and 2 + 2b. For the classical
                // row, band 0 is (500 + 300) / 2 = 400 and band 1 is (0 + -200) / 2 = -100.
                values[i][band + 1] = (PRESETS[i][1 + band * 2] + PRESETS[i][2 + band * 2]) / 2;
            }
        }
        return values;
    }
}
