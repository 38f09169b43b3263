package app.audio.effects.equalizer;

import android.os.Build;

/**
 * Builds the equalizer engine of a type: 0 the five-band system equalizer, 1 the ten-band one
 * (where the device can't run it, the five-band one).
 */
public class EqualizerFactory {

    /**
     * Type 0 runs everywhere; type 1 needs Android 9 for DynamicsProcessing.
     */
    public static boolean isSupported(int type) {
        if (type == 1) {
            return Build.VERSION.SDK_INT >= 28;
        }
        return type == 0;
    }

    public static EqualizerEngine create(int type) {
        if (type == 1 && isSupported(1)) {
            return new DynamicsEqualizerEngine();
        }
        return new SystemEqualizerEngine();
    }
}
