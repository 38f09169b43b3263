package app.lib.music.audio.effects.preset;

/**
 * Sent when the sound effect preset in use changes.
 */
public class ThemeChangedEvent {

    private final EffectPreset preset;

    public ThemeChangedEvent(EffectPreset preset) {
        this.preset = preset;
    }

    public EffectPreset getPreset() {
        return preset;
    }
}
