package app.lib.music.audio.effects.preset;

import android.content.Context;

import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * One preset of the sound effect group (electronic tube, 3D rotate, low tone, surround, magic
 * sound, live treble): the bass, virtualizer and reverb it sets. Id -1 is the group switched off.
 */
public class EffectPreset {

    private static final int[] NAMES = {
            R.string.equalizer_effect_electronic_tube,
            R.string.equalizer_effect_3d_rotate,
            R.string.equalizer_effect_tone_low,
            R.string.equalizer_effect_surround_sound,
            R.string.equalizer_effect_magic_sound,
            R.string.equalizer_effect_Live_treble};

    /**
     * Per preset: bass strength, virtualizer strength (both 0 to 1) and reverb index.
     */
    private static final float[][] LEVELS = {
            {0.4f, 0.2f, 1},
            {0.1f, 1.0f, 2},
            {0.8f, 0.1f, 0},
            {0.3f, 0.7f, 4},
            {0.5f, 0.5f, 3},
            {0.0f, 0.4f, 5}};

    private final int id;

    private EffectPreset(int id) {
        this.id = id;
    }

    /**
     * The preset of a type (0 to 5). Any other type gives the switched-off preset (-1), or with
     * fallback the first preset.
     */
    public static EffectPreset create(int type, boolean fallback) {
        if (type >= 0 && type < NAMES.length) {
            return new EffectPreset(type);
        }
        return new EffectPreset(fallback ? 0 : -1);
    }

    public int getId() {
        return id;
    }

    public boolean isOff() {
        return id == -1;
    }

    /**
     * The preset's display name; empty for the switched-off preset.
     */
    public String getName(Context context) {
        return isOff() ? "" : context.getString(NAMES[id]);
    }

    public float getBassStrength() {
        return isOff() ? 0f : LEVELS[id][0];
    }

    public float getVirtualizerStrength() {
        return isOff() ? 0f : LEVELS[id][1];
    }

    public int getReverbIndex() {
        return isOff() ? 0 : (int) LEVELS[id][2];
    }
}
