/*
 * Keeps one process-wide virtualizer on the current audio session, with static enabled, session
 * and strength values. setSessionId and setEnabled replay the stored strength through setStrength.
 * Its applyState creates and enables the virtualizer only when it is enabled, a session is set and
 * strength is above 0, and otherwise releases it, so strength 0 switches the effect off entirely.
 */
package com.prisario.mediaplayer.equalizer;

import android.media.audiofx.Virtualizer;

public class VirtualizerHelper {
    private static boolean enabled;
    private static Virtualizer virtualizer;
    private static int sessionId = -1;
    private static int strength;

    public static void setSessionId(int sessionId) {
        // A new session id releases the old virtualizer, which stays bound to its original
        // session; an unchanged id keeps it.
        if (VirtualizerHelper.sessionId != sessionId) {
            release();
        }
        VirtualizerHelper.sessionId = sessionId;
        setStrength(strength);
    }

    private static void applyState() {
        if (enabled && sessionId != -1 && strength > 0) {
            try {
                if (virtualizer == null) {
                    virtualizer = new Virtualizer(13, sessionId);
                }
                virtualizer.setEnabled(true);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                virtualizer = null;
                return;
            }
        }
        if (virtualizer == null) {
            return;
        }
        try {
            virtualizer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        virtualizer = null;
    }

    public static void setEnabled(boolean enabled) {
        if (VirtualizerHelper.enabled != enabled) {
            VirtualizerHelper.enabled = enabled;
            setStrength(strength);
        }
    }

    public static void setStrength(int strength) {
        VirtualizerHelper.strength = strength;
        applyState();
        if (virtualizer != null) {
            // The stored int is narrowed to short before the call; for example, 66000 becomes 464.
            short s = (short) strength;
            try {
                virtualizer.setStrength(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void release() {
        if (virtualizer != null) {
            try {
                virtualizer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            virtualizer = null;
        }
    }
}
