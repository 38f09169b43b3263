/*
 * Manages one PresetReverb on the current audio session from three static fields: the enabled
 * flag, the session id and a preset index. Every change ends in setPreset. The reverb exists only
 * while enabled, with a session other than -1 and an index above 0, so index 0 is handled by
 * releasing rather than by applying presets[0].
 */
package app.audio.effects;

import android.media.audiofx.PresetReverb;
import android.util.Log;

import com.lb.library.Logger;

public class ReverbController
{
    /**
     * Maps reverbValue to the short passed to PresetReverb.setPreset. Valid indexes run from 0 to
     * 6.
     */
    private static final short[] presets = {0, 1, 2, 3, 4, 5, 6};
    private static PresetReverb reverb;
    private static int sessionId = -1;
    private static boolean enabled;
    private static int reverbValue;

    public static void setEnable(boolean enable)
    {
        if (enabled != enable)
        {
            enabled = enable;
            setPreset(reverbValue);
        }
    }

    public static void reapply()
    {
        release();
        setPreset(reverbValue);
    }

    private static void applyEffect()
    {
        if (Logger.DEBUG)
            Log.e("BPresetReverb", "checkPresetReverb enable:" + enabled + " sessionId:" + sessionId + " reverbValue:" + reverbValue);
        // A creation failure is logged and followed by release, leaving reverb null.
        if ((!enabled) || (sessionId == -1) || (reverbValue <= 0))
        {
            release();
            return;
        }
        try
        {
            if (reverb == null)
                reverb = new PresetReverb(1000, sessionId);
            reverb.setEnabled(true);
            return;
        }
        catch (Exception e)
        {
            Logger.error("BPresetReverb", e);
        }
        release();
    }

    public static void setSessionId(int newSessionId)
    {
        // An unchanged id neither releases nor applies again, unlike the other effect controllers
        // here.
        if (sessionId != newSessionId)
        {
            release();
            sessionId = newSessionId;
            setPreset(reverbValue);
        }
    }

    public static void setPreset(int value)
    {
        reverbValue = value;
        applyEffect();
        if (reverb == null)
            return;
        try
        {
            // An index above 6 throws ArrayIndexOutOfBoundsException. The catch logs it, and the
            // reverb stays enabled without a new preset.
            reverb.setPreset(presets[value]);
        }
        catch (Exception e)
        {
            Logger.error("BPresetReverb", e);
        }
    }

    public static void release()
    {
        if (Logger.DEBUG)
            Log.e("BPresetReverb", "release");
        if (reverb == null)
            return;
        try
        {
            reverb.setEnabled(false);
        }
        catch (Exception e)
        {
            Logger.error("BPresetReverb", e);
        }
        try
        {
            reverb.release();
        }
        catch (Exception e)
        {
            Logger.error("BPresetReverb", e);
        }
        // Cleared even when release threw, so a later apply starts fresh.
        reverb = null;
    }
}
