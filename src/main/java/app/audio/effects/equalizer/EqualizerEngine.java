package app.audio.effects.equalizer;

/**
 * An equalizer bound to one audio session, driven by band levels in millibels (-1500 to 1500).
 * Callers always pass ten values; an engine with fewer bands uses the first ones.
 */
public abstract class EqualizerEngine {

    /**
     * Ten flat bands.
     */
    public static final int[] DEFAULT_VALUES = new int[10];

    /**
     * 0 for the five-band system equalizer, 1 for the ten-band one.
     */
    public abstract int getType();

    public abstract int getBandCount();

    /**
     * The band's centre frequency in Hz.
     */
    public abstract int getCenterFrequency(int band);

    /**
     * Binds the engine to the session, creating the platform effect when it has none yet or the
     * session changed.
     */
    public abstract void attach(int sessionId);

    public abstract void setBandValues(int[] values);

    public abstract void setBandValue(int band, int value);

    /**
     * Frees the platform effect; the stored levels stay and come back on the next attach.
     */
    public abstract void release();
}
