package app.audio.effects;

import com.lb.library.preference.PreferenceHelper;

import app.audio.effects.equalizer.EqualizerFactory;

/**
 * The stored sound effect settings of the music player: the equalizer (type, on/off, chosen
 * preset per type), bass, virtualizer, reverb, volume boost, balance and the sound effect group.
 */
public class VolumeUtils {

    private static PreferenceHelper preferences;

    private static synchronized PreferenceHelper prefs() {
        if (preferences == null) {
            preferences = new PreferenceHelper("audio_effects");
        }
        return preferences;
    }

    /**
     * Whether the user's ten-band effects were already copied into the five-band table.
     */
    public static boolean isEffectsCopied() {
        return prefs().getBoolean("effects_copied", false);
    }

    public static void setEffectsCopied(boolean copied) {
        prefs().putBoolean("effects_copied", copied);
    }

    /**
     * 0 the five-band equalizer, 1 the ten-band one; a stored 1 reads as 0 where the device
     * can't run it.
     */
    public static int getEqualizerType() {
        int type = prefs().getInt("equalizer_type", 0);
        return EqualizerFactory.isSupported(type) ? type : 0;
    }

    public static void setEqualizerType(int type) {
        prefs().putInt("equalizer_type", type);
    }

    /**
     * The chosen effect of the equalizer type; 5 (Flat) until one is chosen.
     */
    public static int getSelectedEffectId(int type) {
        return prefs().getInt("selected_effect_" + type, 5);
    }

    public static void saveSelectedEffect(int id, int type) {
        prefs().putInt("selected_effect_" + type, id);
    }

    public static boolean isEqualizerEnabled() {
        return prefs().getBoolean("equalizer_enabled", false);
    }

    public static void setEqualizerEnabled(boolean enabled) {
        prefs().putBoolean("equalizer_enabled", enabled);
    }

    /**
     * Bass boost strength, 0 to 1.
     */
    public static float getBassStrength() {
        return prefs().getFloat("bass_strength", 0f);
    }

    public static void setBassStrength(float strength) {
        prefs().putFloat("bass_strength", strength);
    }

    /**
     * Virtualizer strength, 0 to 1.
     */
    public static float getVirtualizerStrength() {
        return prefs().getFloat("virtualizer_strength", 0f);
    }

    public static void setVirtualizerStrength(float strength) {
        prefs().putFloat("virtualizer_strength", strength);
    }

    /**
     * Index into the reverb list (R.array.equalizer_free_verb); 0 is no reverb.
     */
    public static int getReverbIndex() {
        return prefs().getInt("reverb_index", 0);
    }

    public static void setReverbIndex(int index) {
        prefs().putInt("reverb_index", index);
    }

    public static boolean isVolumeBoostEnabled() {
        return prefs().getBoolean("volume_boost_enabled", false);
    }

    public static void setVolumeBoostEnabled(boolean enabled) {
        prefs().putBoolean("volume_boost_enabled", enabled);
    }

    /**
     * Volume boost level, 0 to 1.
     */
    public static float getVolumeBoost() {
        return prefs().getFloat("volume_boost", 0f);
    }

    public static void setVolumeBoost(float level) {
        prefs().putFloat("volume_boost", level);
    }

    public static boolean isBalanceEnabled() {
        return prefs().getBoolean("balance_enabled", false);
    }

    public static void setBalanceEnabled(boolean enabled) {
        prefs().putBoolean("balance_enabled", enabled);
    }

    /**
     * Gain of the left (left true) or right channel, 0 to 1.
     */
    public static float getBalance(boolean left) {
        return prefs().getFloat(left ? "balance_left" : "balance_right", 1f);
    }

    public static void setBalance(boolean left, float gain) {
        prefs().putFloat(left ? "balance_left" : "balance_right", gain);
    }

    /**
     * The sound effect group's preset in use, -1 when the group is off.
     */
    public static int getEffectPreset() {
        return prefs().getInt("effect_preset", -1);
    }

    public static void setEffectPreset(int type) {
        prefs().putInt("effect_preset", type);
        if (type != -1) {
            prefs().putInt("effect_preset_default", type);
        }
    }

    /**
     * The group preset that turning the group on picks: the last one used, 0 at first.
     */
    public static int getDefault() {
        return prefs().getInt("effect_preset_default", 0);
    }
}
