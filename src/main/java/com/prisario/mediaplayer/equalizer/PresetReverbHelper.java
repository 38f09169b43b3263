/*
 * Keeps one process-wide preset reverb on the current audio session, with a remembered preset
 * index. setSessionId and setEnabled replay the stored preset through setPreset. Its applyState
 * creates and enables the reverb only when it is enabled, a session is set and the preset is above
 * 0, and releases it otherwise, so preset 0 means no reverb rather than a reverb set to preset 0.
 */
package com.prisario.mediaplayer.equalizer;

import android.media.audiofx.PresetReverb;

public class PresetReverbHelper {
    private static boolean enabled;
    private static int preset;
    private static PresetReverb presetReverb;
    /**
     * Maps a preset index to the short value passed to PresetReverb; valid indexes are 0 to 6.
     */
    private static final short[] presets = {0, 1, 2, 3, 4, 5, 6};
    private static int sessionId = -1;

    public static void setSessionId(int sessionId) {
        if (PresetReverbHelper.sessionId != sessionId) {
            release();
        }
        PresetReverbHelper.sessionId = sessionId;
        setPreset(preset);
    }

    private static void applyState() {
        if (enabled && sessionId != -1 && preset > 0) {
            try {
                if (presetReverb == null) {
                    presetReverb = new PresetReverb(13, sessionId);
                }
                presetReverb.setEnabled(true);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                presetReverb = null;
                return;
            }
        }
        if (presetReverb == null) {
            return;
        }
        try {
            presetReverb.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        presetReverb = null;
    }

    public static void setEnabled(boolean enabled) {
        if (PresetReverbHelper.enabled != enabled) {
            PresetReverbHelper.enabled = enabled;
            setPreset(preset);
        }
    }

    public static void setPreset(int preset) {
        PresetReverbHelper.preset = preset;
        applyState();
        if (presetReverb != null) {
            try {
                // Reached only for presets above 0, since applyState releases the reverb for 0 or
                // less. An index above 6 throws inside the try, where it is caught and printed, so
                // no preset is set.
                presetReverb.setPreset(presets[preset]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void release() {
        if (presetReverb != null) {
            try {
                presetReverb.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            presetReverb = null;
        }
    }
}
