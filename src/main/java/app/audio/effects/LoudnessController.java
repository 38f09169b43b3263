/*
 * Manages one LoudnessEnhancer on the current audio session through three static fields: the
 * enabled flag, the session id and the target gain. setEnable, setSessionId and reapply all end in
 * setTargetGain. That method stores the gain, lets applyEffect create or release the enhancer, and
 * then sets the gain on it. A gain of zero or below does not release it; only being disabled,
 * having session -1 or an API level below 19 does. supported combines the API level with
 * AudioEffectHelper's check for the loudness effect type.
 */
package app.audio.effects;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;
import android.util.Log;

import com.lb.library.Logger;
import com.prisario.mediaplayer.equalizer.AudioEffectHelper;

public class LoudnessController
{
    public static final boolean supported;
    private static LoudnessEnhancer enhancer;
    private static int sessionId;
    private static boolean enabled;
    private static int targetGain;

    public static void setEnable(boolean enable)
    {
        // A call with the current state does nothing.
        if (enabled != enable)
        {
            enabled = enable;
            setTargetGain(targetGain);
        }
    }

    public static void reapply()
    {
        release();
        setTargetGain(targetGain);
    }

    private static void applyEffect()
    {
        // LoudnessEnhancer was added in API level 19, so older devices never build one.
        if ((!enabled) || (sessionId == -1) || (Build.VERSION.SDK_INT < 19))
        {
            release();
            return;
        }
        try
        {
            if (enhancer == null)
                enhancer = new LoudnessEnhancer(sessionId);
            enhancer.setEnabled(true);
            return;
        }
        catch (Exception e)
        {
            Logger.error("BLoudnessEnhancer", e);
        }
        release();
    }

    public static void setSessionId(int newSessionId)
    {
        if (sessionId != newSessionId)
            release();
        sessionId = newSessionId;
        setTargetGain(targetGain);
    }

    public static void setTargetGain(int gain)
    {
        if (Logger.DEBUG)
            Log.i("BLoudnessEnhancer", "setLoudnessEnhancerValue:" + gain);
        targetGain = gain;
        applyEffect();
        if ((enhancer == null) || (Build.VERSION.SDK_INT < 19))
            return;
        try
        {
            if (Logger.DEBUG)
                Log.i("BLoudnessEnhancer", "setTargetGain:" + gain);
            // The gain goes through unchanged, in the millibel units that
            // LoudnessEnhancer.setTargetGain expects.
            enhancer.setTargetGain(gain);
        }
        catch (Exception e)
        {
            Logger.error("BLoudnessEnhancer", e);
            if (Logger.DEBUG)
                Log.e("BLoudnessEnhancer", "setTargetGain error");
        }
    }

    public static void release()
    {
        if (enhancer == null)
            return;
        try
        {
            enhancer.setEnabled(false);
        }
        catch (Exception e)
        {
            Logger.error("BLoudnessEnhancer", e);
        }
        try
        {
            enhancer.release();
        }
        catch (Exception e)
        {
            Logger.error("BLoudnessEnhancer", e);
        }
        // Cleared even after release errors, so the next apply creates a new enhancer.
        enhancer = null;
    }

    static
    {
        sessionId = -1;
        supported = (Build.VERSION.SDK_INT >= 19) && (AudioEffectHelper.isEffectSupported(AudioEffect.EFFECT_TYPE_LOUDNESS_ENHANCER));
    }
}
