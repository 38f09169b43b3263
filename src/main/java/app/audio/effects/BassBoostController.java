/*
 * Keeps at most one BassBoost effect on the current audio session, using three static fields: the
 * enabled flag, the session id and the strength. setEnable, setSessionId and reapply all go
 * through setStrength. setStrength stores the value, lets applyEffect create or release the
 * effect, and then sets the strength on any instance that is still alive.
 */
package app.audio.effects;

import android.media.audiofx.BassBoost;
import android.util.Log;

import com.lb.library.Logger;

public class BassBoostController
{
    private static int sessionId = -1;
    private static BassBoost bassBoost;
    private static int strength;
    private static boolean enabled;

    public static void setEnable(boolean enable)
    {
        if (Logger.DEBUG)
            Log.e("BBassBoost", "setEnable:" + enable);
        // Calling this with the current state does nothing. A real change runs setStrength again,
        // so the effect is created or released.
        if (enabled != enable)
        {
            enabled = enable;
            setStrength(strength);
        }
    }

    public static void reapply()
    {
        // Releasing first means the next apply builds a new BassBoost instance for the same
        // session.
        release();
        setStrength(strength);
    }

    private static void applyEffect()
    {
        if ((!enabled) || (sessionId == -1) || (strength <= 0))
        {
            release();
            return;
        }
        try
        {
            // priority 1000 on the current audio session
            if (bassBoost == null)
                bassBoost = new BassBoost(1000, sessionId);
            bassBoost.setEnabled(true);
            return;
        }
        catch (Exception e)
        {
            Logger.error("BBassBoost", e);
        }
        release();
    }

    public static void setSessionId(int newSessionId)
    {
        // An existing effect is bound to the old session, so it is released before the id changes.
        if (sessionId != newSessionId)
            release();
        sessionId = newSessionId;
        setStrength(strength);
    }

    public static void setStrength(int value)
    {
        strength = value;
        applyEffect();
        if (bassBoost == null)
            return;
        try
        {
            // The cast keeps only the low 16 bits, so 40000 would arrive as -25536.
            bassBoost.setStrength((short)strength);
        }
        catch (Exception e)
        {
            Logger.error("BBassBoost", e);
        }
    }

    public static void release()
    {
        if (Logger.DEBUG)
            Log.e("BBassBoost", "release:");
        if (bassBoost == null)
            return;
        try
        {
            bassBoost.setEnabled(false);
        }
        catch (Exception e)
        {
            Logger.error("BBassBoost", e);
        }
        try
        {
            bassBoost.release();
        }
        catch (Exception e)
        {
            Logger.error("BBassBoost", e);
        }
        // The field is cleared even when disable or release threw, so a later apply starts from a
        // new instance.
        bassBoost = null;
    }
}
