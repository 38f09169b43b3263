package app.audio.effects;

import com.prisario.music.model.player.module.AudioController;

import app.lib.music.audio.effects.preset.EffectPreset;
import app.lib.music.audio.effects.preset.ThemeChangedEvent;

/**
 * Process-wide owner of the music player's audio session: the session id that the player's
 * MediaPlayers share, and the left/right channel gains (the balance) the player applies to it.
 * Only the members the playback chain uses are here; the equaliser screens add theirs.
 */
public class AudioSessionManager {

    private static final AudioSessionManager instance = new AudioSessionManager();

    /**
     * -1 until the first player is created.
     */
    private int audioSessionId = -1;
    private boolean gainEnabled;
    private float bassGain = 1.0f;
    private float midGain = 1.0f;
    /**
     * How many gain changes are running (begin without end yet).
     */
    private int pendingChanges;

    /**
     * The sound effect settings below are read from VolumeUtils on first use (see load()).
     */
    private boolean loaded;
    private boolean equalizerEnabled;
    private float bassStrength;
    private float virtualizerStrength;
    private int reverbIndex;
    private boolean volumeBoostEnabled;
    private float volumeBoost;
    private EffectPreset currentEffect;
    private EffectManager effectManager;

    private AudioSessionManager() {
    }

    public static AudioSessionManager getInstance() {
        return instance;
    }

    /**
     * The session every MediaPlayer of the music player joins, so effects bound to it survive
     * track changes. The effects are moved onto the new session.
     */
    public synchronized void setAudioSessionId(int audioSessionId) {
        this.audioSessionId = audioSessionId;
        load();
        EqualizerController.setSessionId(audioSessionId);
        EqualizerController.setBandValues(getEffectManager().getCurrentEffect().getBands());
        BassBoostController.setSessionId(audioSessionId);
        VirtualizerController.setSessionId(audioSessionId);
        ReverbController.setSessionId(audioSessionId);
        LoudnessController.setSessionId(audioSessionId);
        VisualizerController.setSessionId(audioSessionId);
    }

    /**
     * Reads the stored effect settings once and hands them to the effect controllers.
     */
    private synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        gainEnabled = VolumeUtils.isBalanceEnabled();
        bassGain = VolumeUtils.getBalance(true);
        midGain = VolumeUtils.getBalance(false);
        equalizerEnabled = VolumeUtils.isEqualizerEnabled();
        bassStrength = VolumeUtils.getBassStrength();
        virtualizerStrength = VolumeUtils.getVirtualizerStrength();
        reverbIndex = VolumeUtils.getReverbIndex();
        volumeBoostEnabled = VolumeUtils.isVolumeBoostEnabled();
        volumeBoost = VolumeUtils.getVolumeBoost();
        currentEffect = EffectPreset.create(VolumeUtils.getEffectPreset(), false);
        EqualizerController.setEnable(equalizerEnabled);
        applyEffectLevels();
        LoudnessController.setEnable(volumeBoostEnabled);
        LoudnessController.setTargetGain((int) (volumeBoost * 1000));
        VisualizerController.setEnabled(true);
    }

    /**
     * Bass, virtualizer and reverb run while the equalizer or the sound effect group is on; the
     * group's preset levels take the place of the user's while it is on.
     */
    private void applyEffectLevels() {
        boolean active = equalizerEnabled || !currentEffect.isOff();
        BassBoostController.setEnable(active);
        VirtualizerController.setEnable(active);
        ReverbController.setEnable(active);
        boolean preset = !currentEffect.isOff();
        BassBoostController.setStrength((int) ((preset ? currentEffect.getBassStrength() : bassStrength) * 1000));
        VirtualizerController.setStrength((int) ((preset ? currentEffect.getVirtualizerStrength() : virtualizerStrength) * 1000));
        ReverbController.setPreset(preset ? currentEffect.getReverbIndex() : reverbIndex);
    }

    /**
     * The equalizer's effects (presets and the user's own), restored from the database on first
     * use.
     */
    public synchronized EffectManager getEffectManager() {
        load();
        if (effectManager == null) {
            effectManager = new EffectManager();
            effectManager.restoreSession();
        }
        return effectManager;
    }

    public synchronized boolean isEqualizerEnabled() {
        load();
        return equalizerEnabled;
    }

    /**
     * Turns the equalizer (with bass, virtualizer and reverb) on or off; save keeps the choice.
     */
    public synchronized void setEqualizerEnabled(boolean enabled, boolean save) {
        load();
        equalizerEnabled = enabled;
        if (save) {
            VolumeUtils.setEqualizerEnabled(enabled);
        }
        EqualizerController.setEnable(enabled);
        EqualizerController.setBandValues(getEffectManager().getCurrentEffect().getBands());
        applyEffectLevels();
        getEffectManager().postChangeEvent(false, false, false, true);
    }

    /**
     * 0 the five-band equalizer, 1 the ten-band one.
     */
    public int getEqualizerType() {
        return VolumeUtils.getEqualizerType();
    }

    /**
     * Switches between the five-band and the ten-band equalizer and loads that type's effects.
     */
    public synchronized void setEqualizerType(int type) {
        VolumeUtils.setEqualizerType(type);
        getEffectManager().restoreSession();
        getEffectManager().postChangeEvent(true, true, true, false);
    }

    /**
     * 0 to 1.
     */
    public synchronized float getBassStrength() {
        load();
        return bassStrength;
    }

    public synchronized void setBassStrength(float strength, boolean save) {
        load();
        bassStrength = strength;
        if (save) {
            VolumeUtils.setBassStrength(strength);
        }
        applyEffectLevels();
    }

    /**
     * 0 to 1.
     */
    public synchronized float getVirtualizerStrength() {
        load();
        return virtualizerStrength;
    }

    public synchronized void setVirtualizerStrength(float strength, boolean save) {
        load();
        virtualizerStrength = strength;
        if (save) {
            VolumeUtils.setVirtualizerStrength(strength);
        }
        applyEffectLevels();
    }

    /**
     * Index into R.array.equalizer_free_verb; 0 is no reverb.
     */
    public synchronized int getReverbIndex() {
        load();
        return reverbIndex;
    }

    public synchronized void setReverbIndex(int index, boolean save) {
        load();
        reverbIndex = index;
        if (save) {
            VolumeUtils.setReverbIndex(index);
        }
        applyEffectLevels();
    }

    public synchronized boolean isVolumeBoostEnabled() {
        load();
        return volumeBoostEnabled;
    }

    public synchronized void setVolumeBoostEnabled(boolean enabled, boolean save) {
        load();
        volumeBoostEnabled = enabled;
        if (save) {
            VolumeUtils.setVolumeBoostEnabled(enabled);
        }
        LoudnessController.setEnable(enabled);
    }

    /**
     * The volume boost, 0 to 1 (up to 10 dB of loudness gain).
     */
    public synchronized float getVolumeBoost() {
        load();
        return volumeBoost;
    }

    public synchronized void setVolumeBoost(float level, boolean save) {
        load();
        volumeBoost = level;
        if (save) {
            VolumeUtils.setVolumeBoost(level);
        }
        LoudnessController.setTargetGain((int) (level * 1000));
    }

    /**
     * Turns the balance on or off and hands the resulting channel gains to the player.
     */
    public synchronized void setGainEnabled(boolean enabled, boolean save) {
        load();
        gainEnabled = enabled;
        if (save) {
            VolumeUtils.setBalanceEnabled(enabled);
        }
        applyGains();
    }

    /**
     * Sets and stores the left channel's gain, 0 to 1.
     */
    public synchronized void setBassGain(float gain) {
        load();
        bassGain = gain;
        VolumeUtils.setBalance(true, gain);
        applyGains();
    }

    /**
     * Sets and stores the right channel's gain, 0 to 1.
     */
    public synchronized void setMidGain(float gain) {
        load();
        midGain = gain;
        VolumeUtils.setBalance(false, gain);
        applyGains();
    }

    private void applyGains() {
        if (gainEnabled) {
            AudioController.getInstance().setStereoVolume(bassGain, midGain);
        } else {
            AudioController.getInstance().setStereoVolume(1.0f, 1.0f);
        }
    }

    /**
     * The sound effect group's preset in use (id -1 while the group is off).
     */
    public synchronized EffectPreset getCurrentEffect() {
        load();
        return currentEffect;
    }

    /**
     * Turns the sound effect group on with the preset of this type.
     */
    public synchronized void setEffect(int type, boolean save) {
        load();
        currentEffect = EffectPreset.create(type, false);
        if (save) {
            VolumeUtils.setEffectPreset(currentEffect.getId());
        }
        applyEffectLevels();
        AudioController.getInstance().notifyEffectChanged(new ThemeChangedEvent(currentEffect));
    }

    /**
     * Turning the group on picks the preset used last; off sets the user's own levels again.
     */
    public synchronized void setEffectEnabled(boolean enabled, boolean save) {
        setEffect(enabled ? VolumeUtils.getDefault() : -1, save);
    }

    public synchronized int getAudioSessionId() {
        return audioSessionId;
    }

    /**
     * Whether the balance is on; when off, both channels play at full gain.
     */
    public synchronized boolean isGainEnabled() {
        load();
        return gainEnabled;
    }

    /**
     * Gain of the left channel, 0 to 1.
     */
    public synchronized float getBassGain() {
        load();
        return bassGain;
    }

    /**
     * Gain of the right channel, 0 to 1.
     */
    public synchronized float getMidGain() {
        load();
        return midGain;
    }

    /**
     * Marks the start of a change of the channel gains made through the player.
     */
    public synchronized void beginEqualizerChange() {
        pendingChanges++;
    }

    /**
     * Marks the end of a change started with beginEqualizerChange.
     */
    public synchronized void endEqualizerChange() {
        if (pendingChanges > 0) {
            pendingChanges--;
        }
    }

    public synchronized boolean isChanging() {
        return pendingChanges > 0;
    }

    /**
     * Called when nothing uses the player any more (no screen and no service): drops what was
     * bound to the session. The id stays, since the player's MediaPlayers keep using it.
     */
    public synchronized void release() {
        pendingChanges = 0;
    }
}
