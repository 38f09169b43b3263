/*
 * Static wrapper around one EqualizerEngine, built for the stored equalizer type, plus an enabled
 * flag and session id that every method shares. Each band write first calls applyEqualizer, which
 * attaches the engine to the session, or releases it when disabled or when the session is -1, and
 * then forwards the values. resetForSession swaps the engine when the type changes. release keeps
 * the engine object, so later calls can attach it again.
 */
package app.audio.effects;

import android.util.Log;

import com.lb.library.Logger;

import app.audio.effects.equalizer.EqualizerEngine;
import app.audio.effects.equalizer.EqualizerFactory;

public class EqualizerController
{
    private static int sessionId;
    private static EqualizerEngine equalizer;
    private static boolean enabled;

    public static void setEnable(boolean enable)
    {
        if (Logger.DEBUG)
            Log.e("BEqualizer", "setEnable:" + enable);
        if (enabled != enable)
        {
            enabled = enable;
            // Any real toggle applies the default band values, not the current effect's bands.
            setBandValues(EqualizerEngine.DEFAULT_VALUES);
        }
    }

    private static void applyEqualizer()
    {
        if (Logger.DEBUG)
            Log.e("BEqualizer", "checkEqualizer sEnable:" + enabled + " sSessionId:" + sessionId);
        if ((!enabled) || (sessionId == -1))
        {
            release();
            return;
        }
        equalizer.attach(sessionId);
    }

    public static int getBandCount()
    {
        return equalizer.getBandCount();
    }

    public static String formatFrequency(int band)
    {
        int frequency = equalizer.getCenterFrequency(band);
        // Values below 1000 print as whole HZ. Larger ones keep one truncated decimal of KHZ: 250
        // gives "250HZ", 1500 gives "1.5KHZ" and 2040 gives "2KHZ".
        if (frequency < 1000)
            return frequency + "HZ";
        // first decimal digit of the kHz value
        int decimal = frequency % 1000 / 100;
        if (decimal != 0)
            return frequency / 1000 + "." + decimal + "KHZ";
        return frequency / 1000 + "KHZ";
    }

    public static void setBandValues(int[] values)
    {
        // Only arrays of exactly 10 values are applied. Anything else is dropped, with only a
        // debug log.
        if ((values == null) || (values.length != 10))
        {
            if (Logger.DEBUG)
                Log.e("BEqualizer", "setBandValues error");
        }
        else
        {
            applyEqualizer();
            equalizer.setBandValues(values);
        }
    }

    public static int getSession()
    {
        // Returns equalizer.getType(), the value that resetForSession compares against.
        return equalizer.getType();
    }

    public static void setBandLevel(int band, int value)
    {
        applyEqualizer();
        equalizer.setBandValue(band, value);
    }

    public static void resetBands()
    {
        release();
        setBandValues(EqualizerEngine.DEFAULT_VALUES);
    }

    public static void setSessionId(int newSessionId)
    {
        if (Logger.DEBUG)
            Log.e("BEqualizer", "setSessionId:" + newSessionId);
        if (sessionId != newSessionId)
            release();
        sessionId = newSessionId;
        setBandValues(EqualizerEngine.DEFAULT_VALUES);
    }

    public static boolean resetForSession(int type)
    {
        // A new engine is built only when none exists or the type differs. The method always
        // returns true.
        if ((equalizer == null) || (type != equalizer.getType()))
        {
            release();
            equalizer = EqualizerFactory.create(type);
            setBandValues(EqualizerEngine.DEFAULT_VALUES);
        }
        return true;
    }

    public static void release()
    {
        if (Logger.DEBUG)
            Log.e("BEqualizer", "release:");
        equalizer.release();
    }

    public static float toProgress(int value)
    {
        // Maps -1500..1500 linearly onto 0..1: -1500 gives 0, 0 gives 0.5 and 1500 gives 1.
        return (value + 1500) / 2.0F / 1500.0F;
    }

    public static int toMillibel(float progress)
    {
        // Inverse of toProgress, truncated toward zero: 0.5 gives 0 and 0.25 gives -750.
        return (int)(1500.0F * (2.0F * progress - 1.0F));
    }

    static
    {
        sessionId = -1;
        // The engine exists from class load on, and methods such as release and getBandCount use
        // it without a null check.
        equalizer = EqualizerFactory.create(VolumeUtils.getEqualizerType());
    }
}
