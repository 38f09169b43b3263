/*
 * Keeps one Virtualizer on the current audio session, using a static enabled flag, session id and
 * strength. setEnable, setSessionId and reapply all go through setStrength. applyEffect holds a
 * Virtualizer at priority 1000 only while enabled, with a session other than -1 and a positive
 * strength. It releases the Virtualizer otherwise, or when creation fails.
 */
package app.audio.effects;

import android.media.audiofx.Virtualizer;
import android.util.Log;

import com.lb.library.Logger;

public class VirtualizerController
{
    private static int sessionId = -1;
    private static Virtualizer virtualizer;
    private static int strength;
    private static boolean enabled;

    public static void setEnable(boolean enable)
    {
        if (Logger.DEBUG)
            Log.e("BVirtualizer", "setEnable:" + enable);
        // Repeating the current state does nothing.
        if (enabled != enable)
        {
            enabled = enable;
            setStrength(strength);
        }
    }

    public static void reapply()
    {
        // Drops the instance, so the next apply builds a new one for the same session.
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
            if (virtualizer == null)
                virtualizer = new Virtualizer(1000, sessionId);
            virtualizer.setEnabled(true);
            return;
        }
        catch (Exception e)
        {
            Logger.error("BVirtualizer", e);
        }
        release();
    }

    public static void setSessionId(int newSessionId)
    {
        // The old instance is tied to the previous session and is released before the id changes.
        if (sessionId != newSessionId)
            release();
        sessionId = newSessionId;
        setStrength(strength);
    }

    public static void setStrength(int value)
    {
        strength = value;
        applyEffect();
        if (virtualizer == null)
            return;
        try
        {
            // The argument is cast to short, so only its low 16 bits reach the effect.
            virtualizer.setStrength((short)value);
        }
        catch (Exception e)
        {
            Logger.error("BVirtualizer", e);
        }
    }

    public static void release()
    {
        if (virtualizer == null)
            return;
        try
        {
            virtualizer.setEnabled(false);
        }
        catch (Exception e)
        {
            Logger.error("BVirtualizer", e);
        }
        try
        {
            virtualizer.release();
        }
        catch (Exception e)
        {
            Logger.error("BVirtualizer", e);
        }
        // Cleared even when release threw, so a later apply starts fresh.
        virtualizer = null;
    }
}
