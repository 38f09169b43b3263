/*
 * Keeps one process-wide bass boost effect on the current audio session, driven by static enabled,
 * session and strength values. Each public setter updates its value and then runs setStrength,
 * whose applyState creates and enables the effect only when it is enabled, a session is set and
 * strength is above 0, and otherwise releases it. Changing the session releases the old effect
 * first so that a new one binds to the new session.
 */
package com.prisario.mediaplayer.equalizer;

import android.media.audiofx.BassBoost;

public class BassBoostHelper {
    private static boolean enabled;
    private static BassBoost bassBoost;
    private static int sessionId = -1;
    private static int strength;

    public static void setSessionId(int sessionId) {
        // An unchanged id keeps the existing effect and only reapplies the stored strength.
        if (BassBoostHelper.sessionId != sessionId) {
            release();
        }
        BassBoostHelper.sessionId = sessionId;
        setStrength(strength);
    }

    /**
     * A creation failure is printed and leaves the field null, so setStrength skips the strength
     * call and the next call tries again.
     */
    private static void applyState() {
        if (enabled && sessionId != -1 && strength > 0) {
            try {
                if (bassBoost == null) {
                    bassBoost = new BassBoost(13, sessionId);
                }
                bassBoost.setEnabled(true);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                bassBoost = null;
                return;
            }
        }
        if (bassBoost == null) {
            return;
        }
        try {
            bassBoost.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        bassBoost = null;
    }

    public static void setEnabled(boolean enabled) {
        if (BassBoostHelper.enabled != enabled) {
            BassBoostHelper.enabled = enabled;
            setStrength(strength);
        }
    }

    public static void setStrength(int strength) {
        BassBoostHelper.strength = strength;
        applyState();
        if (bassBoost != null) {
            // The int is narrowed to short; for example, 70000 becomes 4464.
            short s = (short) strength;
            try {
                bassBoost.setStrength(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void release() {
        if (bassBoost != null) {
            try {
                bassBoost.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            bassBoost = null;
        }
    }
}
