/*
 * Wraps the platform five-band Equalizer for one session and keeps its own levels, so they can be
 * re-applied when attach creates a new Equalizer. Each band goes to the platform band that getBand
 * picks for the band's frequency, clamped to the range the device reports. Failures are logged,
 * and a failure during attach leaves the engine without an equalizer.
 */
package app.audio.effects.equalizer;

import android.media.audiofx.Equalizer;

import com.lb.library.Logger;

/**
 * Five bands on the platform Equalizer. Levels are kept while no equalizer exists and written
 * again when one is created.
 */
class SystemEqualizerEngine extends EqualizerEngine {

    /**
     * Values are in Hz; apply multiplies by 1000 because Equalizer.getBand takes milliHertz, so 60
     * becomes 60000.
     */
    private static final int[] FREQUENCIES = {60, 230, 910, 3600, 14000};

    private final int[] levels = new int[FREQUENCIES.length];
    private Equalizer equalizer;
    private int sessionId = -1;

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int getBandCount() {
        return FREQUENCIES.length;
    }

    @Override
    public int getCenterFrequency(int band) {
        if (band < 0 || band >= FREQUENCIES.length) {
            return 0;
        }
        return FREQUENCIES[band];
    }

    @Override
    public void attach(int sessionId) {
        if (equalizer != null && this.sessionId == sessionId) {
            return;
        }
        release();
        this.sessionId = sessionId;
        try {
            equalizer = new Equalizer(1000, sessionId);
            equalizer.setEnabled(true);
            // Re-applies the stored levels in band order; if two bands map to the same platform
            // band, the later band's level is the one that stays.
            for (int band = 0; band < levels.length; band++) {
                apply(band);
            }
        } catch (Exception e) {
            Logger.error("SystemEqualizerEngine", e);
            release();
        }
    }

    @Override
    public void setBandValues(int[] values) {
        for (int band = 0; band < levels.length && band < values.length; band++) {
            setBandValue(band, values[band]);
        }
    }

    @Override
    public void setBandValue(int band, int value) {
        if (band < 0 || band >= levels.length) {
            return;
        }
        levels[band] = value;
        apply(band);
    }

    /**
     * The platform band nearest to this band's frequency gets the level, clamped to its range.
     */
    private void apply(int band) {
        if (equalizer == null) {
            return;
        }
        try {
            short platformBand = equalizer.getBand(FREQUENCIES[band] * 1000);
            // A negative index is treated as no matching band, and that level is skipped.
            if (platformBand < 0) {
                return;
            }
            short[] range = equalizer.getBandLevelRange();
            // If the device reports -1500 to 1500, a stored 1800 is set as 1500 and -2000 as
            // -1500; the clamp also keeps the cast to short in range.
            int level = Math.max(range[0], Math.min(range[1], levels[band]));
            equalizer.setBandLevel(platformBand, (short) level);
        } catch (Exception e) {
            Logger.error("SystemEqualizerEngine", e);
        }
    }

    @Override
    public void release() {
        if (equalizer != null) {
            try {
                equalizer.setEnabled(false);
                equalizer.release();
            } catch (Exception e) {
                Logger.error("SystemEqualizerEngine", e);
            }
            equalizer = null;
        }
        // Reset so that the next attach always builds a new equalizer.
        sessionId = -1;
    }
}
