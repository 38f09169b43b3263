/*
 * Holds one shared set of audio-effect settings, read from the "video_equalizer" preferences when
 * getInstance first builds the instance. Each setter clamps or converts its value, stores it,
 * passes it to the matching effect helper (balance goes to AudioController's playback volume
 * instead) and writes preferences when save is true. setBandLevel and the two balance setters
 * write every time. setAudioSessionId pushes all stored helper settings again whenever the player
 * gets a new session. State is read and written under the instance lock, so changes from different
 * threads apply one at a time.
 */
package com.prisario.mediaplayer.equalizer;

import android.content.Context;
import android.content.SharedPreferences;

import com.lb.library.AppHolder;
import com.prisario.mediaplayer.player.module.AudioController;

/**
 * The video player's sound effects: the five-band equalizer preset, bass boost, virtualizer,
 * reverb, left/right balance and volume boost. Each setting is kept in preferences (when asked to
 * save) and applied to the player's audio session through the effect helpers of this package.
 * Strengths, balances and the boost are fractions from 0 to 1; band levels run from -1500 to 1500.
 */
public class EqualizerManager {

    private static final String PREFS = "video_equalizer";
    private static final int MAX_BAND_LEVEL = 1500;
    /**
     * This is the strength scale for bass boost and the virtualizer; toStrength maps a fraction
     * from 0 to 1 onto 0 to 1000.
     */
    private static final int MAX_STRENGTH = 1000;
    /**
     * Loudness gain at a full volume boost, in millibels.
     */
    private static final int MAX_BOOST_GAIN = 2000;

    /**
     * The field is volatile so the double-checked lock in getInstance never hands out a half-built
     * instance.
     */
    private static volatile EqualizerManager instance;

    private final SharedPreferences prefs;
    /**
     * The value stays -1 until setAudioSessionId is first called.
     */
    private int audioSessionId = -1;
    private boolean enabled;
    private Effect effect;
    private float bassStrength;
    private float virtualizerStrength;
    private int reverbPreset;
    private boolean balanceEnabled;
    private float leftBalance;
    private float rightBalance;
    private boolean volumeBoostEnabled;
    private float volumeBoost;

    private EqualizerManager() {
        prefs = AppHolder.getInstance().getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        enabled = prefs.getBoolean("enabled", false);
        bassStrength = prefs.getFloat("bass", 0f);
        virtualizerStrength = prefs.getFloat("virtualizer", 0f);
        reverbPreset = prefs.getInt("reverb", 0);
        balanceEnabled = prefs.getBoolean("balance_enabled", false);
        // Both balances default to 1, which is full gain on each channel.
        leftBalance = prefs.getFloat("left_balance", 1f);
        rightBalance = prefs.getFloat("right_balance", 1f);
        volumeBoostEnabled = prefs.getBoolean("volume_boost_enabled", false);
        volumeBoost = prefs.getFloat("volume_boost", 0f);
        effect = new Effect();
        // Without saved values the effect is preset id 1, named "Custom", with all five bands at
        // 0. setBandLevel treats id 1 as the editable custom preset.
        effect.setPresetId(prefs.getInt("effect_id", 1));
        effect.setName(prefs.getString("effect_name", "Custom"));
        for (int i = 0; i < 5; i++) {
            effect.setBand(i, prefs.getInt("effect_band_" + i, 0));
        }
    }

    public static EqualizerManager getInstance() {
        // The first check skips the lock once the instance exists, and the second check stops two
        // threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (EqualizerManager.class) {
                if (instance == null) {
                    instance = new EqualizerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Binds every effect to the player's audio session, with the current settings.
     */
    public synchronized void setAudioSessionId(int audioSessionId) {
        this.audioSessionId = audioSessionId;
        // The equalizer, bass boost, virtualizer and reverb all follow the single enabled flag,
        // while loudness follows volumeBoostEnabled. Stored fractions are converted on the way,
        // e.g. bass 0.5 becomes strength 500. Balance is not pushed here; only applyGains sends
        // it.
        EqualizerHelper.setEnabled(enabled);
        EqualizerHelper.setSessionId(audioSessionId);
        EqualizerHelper.setBandValues(effect.getBands());
        BassBoostHelper.setEnabled(enabled);
        BassBoostHelper.setSessionId(audioSessionId);
        BassBoostHelper.setStrength(toStrength(bassStrength));
        VirtualizerHelper.setEnabled(enabled);
        VirtualizerHelper.setSessionId(audioSessionId);
        VirtualizerHelper.setStrength(toStrength(virtualizerStrength));
        PresetReverbHelper.setEnabled(enabled);
        PresetReverbHelper.setSessionId(audioSessionId);
        PresetReverbHelper.setPreset(reverbPreset);
        LoudnessHelper.setEnabled(volumeBoostEnabled);
        LoudnessHelper.setSessionId(audioSessionId);
        LoudnessHelper.setTargetGain(toBoostGain(volumeBoost));
    }

    public synchronized int getAudioSessionId() {
        return audioSessionId;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    /**
     * Turns the equalizer, bass boost, virtualizer and reverb on or off together.
     */
    public synchronized void setEnabled(boolean enabled, boolean save) {
        // Volume boost is not switched here, because it has its own flag in setVolumeBoostEnabled.
        this.enabled = enabled;
        EqualizerHelper.setEnabled(enabled);
        BassBoostHelper.setEnabled(enabled);
        VirtualizerHelper.setEnabled(enabled);
        PresetReverbHelper.setEnabled(enabled);
        if (save) {
            prefs.edit().putBoolean("enabled", enabled).apply();
        }
    }

    /**
     * The preset in use; after a manual band change this is the edited copy (preset id 1).
     */
    public synchronized Effect getCurrentEffect() {
        return effect;
    }

    public Effect getEffect() {
        return getCurrentEffect();
    }

    /**
     * Applies the preset's band levels and makes it the current one.
     */
    public synchronized void setEffect(Effect newEffect, boolean save) {
        if (newEffect == null) {
            return;
        }
        // Only the band levels go to the equalizer here; the enabled state and the other effects
        // stay as they are.
        effect = newEffect.copy();
        EqualizerHelper.setBandValues(effect.getBands());
        if (save) {
            saveEffect();
        }
    }

    /**
     * Sets one band from a fraction of the slider (0 is -1500, 0.5 is flat, 1 is +1500). The
     * current preset becomes a custom one.
     */
    public synchronized void setBandLevel(int band, float value) {
        // The slider fraction maps linearly, e.g. 0.75 gives (0.25 * 2 * 1500) = 750, 0 gives
        // -1500 and 1 gives 1500.
        int level = Math.round((value - 0.5f) * 2 * MAX_BAND_LEVEL);
        // This clamp covers fractions outside 0 to 1, e.g. 1.2 first gives 2100 and is cut to
        // 1500.
        level = Math.max(-MAX_BAND_LEVEL, Math.min(MAX_BAND_LEVEL, level));
        // Editing any other preset first moves its bands into a new custom effect, so the change
        // lands on that effect and not on the preset object. When the effect is already custom it
        // is edited in place.
        if (effect.getPresetId() != 1) {
            Effect custom = Effect.createCustom();
            custom.setBands(effect.getBands());
            effect = custom;
        }
        effect.setBand(band, level);
        EqualizerHelper.setBandValue(band, level);
        // Band edits are always saved; this setter takes no save flag.
        saveEffect();
    }

    /**
     * The keys written here are the ones the constructor reads: the id, the name and five band
     * levels.
     */
    private void saveEffect() {
        SharedPreferences.Editor editor = prefs.edit()
                .putInt("effect_id", effect.getPresetId())
                .putString("effect_name", effect.getName());
        for (int i = 0; i < 5; i++) {
            editor.putInt("effect_band_" + i, effect.getBand(i));
        }
        editor.apply();
    }

    public synchronized float getBassStrength() {
        return bassStrength;
    }

    /**
     * The value is clamped to 0 to 1 before it is stored, e.g. 1.4 is kept as 1 and applied as
     * strength 1000.
     */
    public synchronized void setBass(float strength, boolean save) {
        bassStrength = clamp(strength);
        BassBoostHelper.setStrength(toStrength(bassStrength));
        if (save) {
            prefs.edit().putFloat("bass", bassStrength).apply();
        }
    }

    public synchronized float getVirtualizerStrength() {
        return virtualizerStrength;
    }

    public synchronized void setVirtualizer(float strength, boolean save) {
        virtualizerStrength = clamp(strength);
        VirtualizerHelper.setStrength(toStrength(virtualizerStrength));
        if (save) {
            prefs.edit().putFloat("virtualizer", virtualizerStrength).apply();
        }
    }

    /**
     * Index of the reverb preset (0 is none).
     */
    public synchronized int getReverbPreset() {
        return reverbPreset;
    }

    /**
     * Unlike the strengths, the preset index is stored and applied as given, with no range check.
     */
    public synchronized void setReverbPreset(int preset, boolean save) {
        reverbPreset = preset;
        PresetReverbHelper.setPreset(preset);
        if (save) {
            prefs.edit().putInt("reverb", preset).apply();
        }
    }

    /**
     * Whether the balance is on; when off, both channels play at full gain.
     */
    public synchronized boolean isBalanceEnabled() {
        return balanceEnabled;
    }

    public boolean isGainEnabled() {
        return isBalanceEnabled();
    }

    /**
     * applyGains runs even when the balance is switched off, so both channels go back to gain 1
     * straight away.
     */
    public synchronized void setBalanceEnabled(boolean enabled, boolean save) {
        balanceEnabled = enabled;
        if (save) {
            prefs.edit().putBoolean("balance_enabled", enabled).apply();
        }
        applyGains();
    }

    public synchronized float getLeftBalance() {
        return leftBalance;
    }

    public synchronized float getRightBalance() {
        return rightBalance;
    }

    /**
     * Balance changes are always saved, and the new gains are applied at once.
     */
    public synchronized void setLeftBalance(float balance) {
        leftBalance = clamp(balance);
        prefs.edit().putFloat("left_balance", leftBalance).apply();
        applyGains();
    }

    public synchronized void setRightBalance(float balance) {
        rightBalance = clamp(balance);
        prefs.edit().putFloat("right_balance", rightBalance).apply();
        applyGains();
    }

    /**
     * Gain the player gives the left channel: the left balance while the balance is on, else 1.
     */
    public synchronized float getLeftGain() {
        return balanceEnabled ? leftBalance : 1f;
    }

    public synchronized float getRightGain() {
        return balanceEnabled ? rightBalance : 1f;
    }

    /**
     * Only the balance setters call this. It reads the gains through the synchronized getters,
     * which works because the calling setter already holds the same lock.
     */
    private void applyGains() {
        AudioController.getInstance().setPlaybackVolume(getLeftGain(), getRightGain());
    }

    public synchronized boolean isVolumeBoostEnabled() {
        return volumeBoostEnabled;
    }

    public synchronized void setVolumeBoostEnabled(boolean enabled, boolean save) {
        volumeBoostEnabled = enabled;
        LoudnessHelper.setEnabled(enabled);
        if (save) {
            prefs.edit().putBoolean("volume_boost_enabled", enabled).apply();
        }
    }

    public synchronized float getVolumeBoost() {
        return volumeBoost;
    }

    public synchronized void setVolumeBoost(float boost, boolean save) {
        volumeBoost = clamp(boost);
        LoudnessHelper.setTargetGain(toBoostGain(volumeBoost));
        if (save) {
            prefs.edit().putFloat("volume_boost", volumeBoost).apply();
        }
    }

    public void setVolumeBoostLevel(float boost, boolean save) {
        setVolumeBoost(boost, save);
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    private static int toStrength(float fraction) {
        // The cast truncates toward zero, e.g. 0.3337 gives 333.
        return (int) (fraction * MAX_STRENGTH);
    }

    private static int toBoostGain(float fraction) {
        // The boost scales to millibels, e.g. a boost of 0.25 gives a gain of 500.
        return (int) (fraction * MAX_BOOST_GAIN);
    }
}
