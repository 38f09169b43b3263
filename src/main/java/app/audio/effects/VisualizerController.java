/*
 * Runs an Android Visualizer on the current audio session and passes its waveform and FFT captures
 * to registered listeners. It is open only while three static conditions hold: enabled, active and
 * a session id other than -1. setEnabled, setActive and setSessionId each change one of these and
 * call update, which opens or releases the Visualizer and tells listeners the requested state
 * straight away. open and release do their work on TaskExecutor, and both tasks hold lock, so they
 * never touch the visualizer at the same time.
 */
package app.audio.effects;

import android.media.audiofx.Visualizer;
import android.util.Log;

import com.lb.library.Logger;
import com.lb.library.handler.TaskExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class VisualizerController
{
    /**
     * Guards creation and release of visualizer inside the executor tasks. Listener callbacks do
     * not take it.
     */
    private static final Object lock;
    private static int sessionId;
    private static Visualizer visualizer;
    private static boolean enabled;
    private static boolean active;
    /**
     * When false, listeners still get callbacks, but every byte of the buffer is set to 0 first.
     */
    private static boolean keepCapturedData;
    private static final List<VisualizerListener> listeners;
    private static final Visualizer.OnDataCaptureListener captureListener;

    static
    {
        lock = new Object();
        sessionId = -1;
        listeners = new ArrayList();
        new ArrayList<Object>();
        captureListener = new Visualizer.OnDataCaptureListener()
        {
            public void onFftDataCapture(Visualizer capturer, byte[] data, int samplingRate)
            {
                // Captures that arrive while disabled or inactive are dropped, which covers the
                // time before an asynchronous release finishes.
                if ((enabled) && (active))
                {
                    if (!keepCapturedData)
                        Arrays.fill(data, (byte) 0);
                    dispatchFftData(data);
                }
            }

            public void onWaveFormDataCapture(Visualizer capturer, byte[] data, int samplingRate)
            {
                if ((enabled) && (active))
                {
                    if (!keepCapturedData)
                        Arrays.fill(data, (byte) 0);
                    dispatchWaveformData(data);
                }
            }
        };
    }

    public static void addListener(VisualizerListener listener)
    {
        // A listener that is already registered is not added again, so it gets one callback per
        // capture.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public static boolean isActive()
    {
        return (enabled) && (active) && (sessionId != -1);
    }

    public static void update()
    {
        boolean opened;
        if (isActive())
        {
            open();
            opened = true;
        }
        else
        {
            release();
            opened = false;
        }
        // Listeners hear the requested state at once. A later failure inside the asynchronous open
        // is only logged, not reported to them.
        notifyStateChanged(opened);
    }

    private static void dispatchFftData(byte[] data)
    {
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext())
        {
            VisualizerListener listener = (VisualizerListener)iterator.next();
            // Null entries in the listener list are skipped.
            if (listener != null)
                listener.onFftData(data);
        }
    }

    private static void notifyStateChanged(boolean opened)
    {
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext())
        {
            VisualizerListener listener = (VisualizerListener)iterator.next();
            if (listener != null)
                listener.onStateChanged(opened);
        }
    }

    private static void dispatchWaveformData(byte[] data)
    {
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext())
        {
            VisualizerListener listener = (VisualizerListener)iterator.next();
            if (listener != null)
                listener.onWaveformData(data);
        }
    }

    public static void open()
    {
        if (Logger.DEBUG)
            Log.e("BVisualizer", "open");
        TaskExecutor.getInstance().execute(new Runnable()
        {
            public void run()
            {
                synchronized (lock)
                {
                    try
                    {
                        // An open visualizer is left as it is, so repeated update calls do not
                        // rebuild it. A session change relies on setSessionId releasing first.
                        if (visualizer == null)
                        {
                            if (Logger.DEBUG)
                                Log.e("BVisualizer", "open 111 : " + sessionId);
                            visualizer = new Visualizer(sessionId);
                            // Kept disabled while it is configured, because Visualizer accepts a
                            // new capture size only when disabled.
                            visualizer.setEnabled(false);
                            // prefer a capture size of at least 1024 within the supported range
                            int[] captureSizeRange = Visualizer.getCaptureSizeRange();
                            // Chooses from the supported range [min, max]: the minimum if it
                            // already reaches 1024, else 1024 if the maximum allows it, else the
                            // maximum. For example, [128, 1024] gives 1024, [2048, 4096] gives
                            // 2048 and [128, 512] gives 512.
                            if (captureSizeRange[0] >= 1024)
                                visualizer.setCaptureSize(captureSizeRange[0]);
                            else if (captureSizeRange[1] >= 1024)
                                visualizer.setCaptureSize(1024);
                            else
                                visualizer.setCaptureSize(captureSizeRange[1]);
                            // Uses half the maximum capture rate and asks for both waveform and
                            // FFT data on the same listener.
                            int rate = Visualizer.getMaxCaptureRate() / 2;
                            visualizer.setDataCaptureListener(captureListener, rate, true, true);
                            visualizer.setScalingMode(Visualizer.SCALING_MODE_NORMALIZED);
                            visualizer.setEnabled(true);
                        }
                    }
                    catch (Exception e)
                    {
                        // On any setup failure the partly built visualizer is torn down the same
                        // way release does it. The field ends up null, so a later open can try
                        // again.
                        if (Logger.DEBUG)
                            Logger.error("BVisualizer", e.getMessage());
                        try
                        {
                            if (visualizer != null)
                            {
                                visualizer.setEnabled(false);
                                Thread.sleep(230L);
                            }
                        }
                        catch (Exception disableError)
                        {
                            Logger.error("BVisualizer", disableError);
                        }
                        try
                        {
                            if (visualizer != null)
                                visualizer.release();
                        }
                        catch (Exception releaseError)
                        {
                            Logger.error("BVisualizer", releaseError);
                        }
                        finally
                        {
                            visualizer = null;
                        }
                    }
                }
            }
        });
    }

    public static void release()
    {
        if (Logger.DEBUG)
            Log.e("BVisualizer", "release");
        TaskExecutor.getInstance().execute(new Runnable()
        {
            public void run()
            {
                synchronized (lock)
                {
                    try
                    {
                        if (visualizer != null)
                        {
                            visualizer.setEnabled(false);
                            // Waits 230 ms after disabling and before release, blocking the
                            // executor thread while it holds the lock.
                            Thread.sleep(230L);
                        }
                    }
                    catch (Exception e)
                    {
                        Logger.error("BVisualizer", e);
                    }
                    try
                    {
                        if (visualizer != null)
                            visualizer.release();
                    }
                    catch (Exception e)
                    {
                        Logger.error("BVisualizer", e);
                    }
                    finally
                    {
                        // The finally block clears the field even when release throws.
                        visualizer = null;
                    }
                }
            }
        });
    }

    public static void removeListener(VisualizerListener listener)
    {
        listeners.remove(listener);
    }

    public static void setEnabled(boolean enable)
    {
        enabled = enable;
        update();
    }

    public static void setActive(boolean activate)
    {
        active = activate;
        update();
    }

    public static void setKeepCapturedData(boolean keep)
    {
        // Applies to the next capture without reopening anything.
        keepCapturedData = keep;
    }

    public static void setSessionId(int newSessionId)
    {
        // A new session needs a new Visualizer, so the old one is released. update then opens
        // again if all conditions still hold, and its open task is submitted after this release
        // task.
        if (sessionId != newSessionId)
            release();
        sessionId = newSessionId;
        update();
    }

    /**
     * onStateChanged runs on the thread that called update. The data callbacks come from
     * captureListener.
     */
    public static abstract interface VisualizerListener
    {
        public abstract void onWaveformData(byte[] data);

        public abstract void onStateChanged(boolean opened);

        public abstract void onFftData(byte[] data);
    }
}
