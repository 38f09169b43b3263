/*
 * Checks whether the device lists an audio effect of the given type UUID by scanning
 * AudioEffect.queryEffects. A null type, or no matching descriptor, returns false.
 */
package com.prisario.mediaplayer.equalizer;

import android.media.audiofx.AudioEffect;

import java.util.UUID;

public class AudioEffectHelper {

    public static boolean isEffectSupported(UUID effectType) {
        if (effectType != null) {
            for (AudioEffect.Descriptor descriptor : AudioEffect.queryEffects()) {
                if (descriptor != null && effectType.equals(descriptor.type))
                    return true;
            }
        }
        return false;
    }

}
