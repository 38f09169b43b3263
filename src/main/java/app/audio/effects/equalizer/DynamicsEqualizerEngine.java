/*
 * Keeps ten millibel band levels in its own array and mirrors them onto a DynamicsProcessing
 * effect whose pre-equalizer has one band per entry of FREQUENCIES. attach builds the effect for a
 * session and re-applies every stored level. setBandValue stores first and applies second, so
 * levels set while no effect exists take hold on the next attach. Platform errors are logged, and
 * a failed attach leaves the engine without an effect.
 */
package app.audio.effects.equalizer;

import android.annotation.TargetApi;
import android.media.audiofx.DynamicsProcessing;

import com.lb.library.Logger;

/**
 * Ten bands on the pre-equalizer stage of DynamicsProcessing (Android 9 and later).
 */
@TargetApi(28)
class DynamicsEqualizerEngine extends EqualizerEngine {

    private static final int[] FREQUENCIES = {31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};

    /**
     * Starts flat, with every level at zero, and keeps its values through release.
     */
    private final int[] levels = new int[FREQUENCIES.length];
    private DynamicsProcessing processing;
    private int sessionId = -1;

    @Override
    public int getType() {
        return 1;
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
        // With the same session and a live effect there is nothing to do; otherwise the old effect
        // is dropped first.
        if (processing != null && this.sessionId == sessionId) {
            return;
        }
        release();
        this.sessionId = sessionId;
        try {
            // The config is stereo, with the pre-equalizer on and one band per frequency; the
            // multiband compressor, post-equalizer and limiter are off.
            DynamicsProcessing.Config config = new DynamicsProcessing.Config.Builder(
                    DynamicsProcessing.VARIANT_FAVOR_FREQUENCY_RESOLUTION, 2,
                    true, FREQUENCIES.length, false, 0, false, 0, false).build();
            // Priority 1000, the same value the five-band engine uses.
            processing = new DynamicsProcessing(1000, sessionId, config);
            processing.setEnabled(true);
            for (int band = 0; band < levels.length; band++) {
                apply(band);
            }
        } catch (Throwable e) {
            Logger.error("DynamicsEqualizerEngine", e);
            // release leaves processing null, so apply does nothing until a later attach succeeds.
            release();
        }
    }

    @Override
    public void setBandValues(int[] values) {
        // Extra values are ignored, and a shorter array leaves the later bands as they were.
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
     * Millibels become decibels: 300 gives 3 dB.
     */
    private void apply(int band) {
        if (processing == null) {
            return;
        }
        try {
            // Each entry of FREQUENCIES is passed as the band's cutoff frequency.
            DynamicsProcessing.EqBand eqBand = new DynamicsProcessing.EqBand(true, FREQUENCIES[band], levels[band] / 100f);
            processing.setPreEqBandAllChannelsTo(band, eqBand);
        } catch (Throwable e) {
            Logger.error("DynamicsEqualizerEngine", e);
        }
    }

    @Override
    public void release() {
        if (processing != null) {
            try {
                processing.setEnabled(false);
                processing.release();
            } catch (Throwable e) {
                Logger.error("DynamicsEqualizerEngine", e);
            }
            processing = null;
        }
        sessionId = -1;
    }
}
