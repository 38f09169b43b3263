/*
 * Skips to the next song when the phone is shaken during playback. A single instance listens to
 * the accelerometer once register is called, compares each sample with the previous one to
 * estimate how fast the device moved, and calls AudioController.next when that speed passes a
 * threshold derived from the shake-level preference.
 */
package com.prisario.music.model.player.module;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.music.util.MusicPreferences;
import com.lb.library.AppHolder;

public class ShakeDetector implements SensorEventListener {

    private static volatile ShakeDetector instance;
    private boolean registered = false;
    private SensorManager sensorManager;
    private long lastShakeTime;
    private long lastSampleTime;
    private float lastX;
    private float lastY;
    private float lastZ;
    private boolean hasSample = false;
    private float threshold = 2200;

    private ShakeDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        setSensitivity(MusicPreferences.getInstance().getShakeLevel());
    }

    public static ShakeDetector getInstance() {
        if (instance == null) {
            synchronized (ShakeDetector.class) {
                if (instance == null) {
                    instance = new ShakeDetector(AppHolder.getInstance().getApplication());
                }
            }
        }
        return instance;
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    /**
     * The first sample after register only seeds lastX/Y/Z. Later samples count at most every 70
     * ms; the change vector's length per millisecond, times 10000, is the speed: deltas (12, 16,
     * 0) over 100 ms give 20 / 100 * 10000 = 2000, above the 1500 threshold of sensitivity 0.5.
     */
    public void onSensorChanged(SensorEvent sensorEvent) {
        float[] values = sensorEvent.values;
        if (hasSample) {
            long currTime = System.currentTimeMillis();
            long sampleTime = currTime - lastSampleTime;
            // ignore samples arriving less than 70 ms after the previous one
            if (sampleTime < 70) {
                return;
            }
            lastSampleTime = currTime;

            float deltaX = values[0] - lastX;
            float deltaY = values[1] - lastY;
            float deltaZ = values[2] - lastZ;
            double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
                    * deltaZ)
                    / sampleTime * 10000.0;

            // A shake also needs more than 1 s since the last accepted one, so one motion cannot
            // skip several songs, and playback must be running.
            if (speed >= threshold && currTime - lastShakeTime > 1000L
                    && AudioController.getInstance().isPlaying()) {
                lastShakeTime = currTime;
                AudioController.getInstance().next();
            }
        } else {
            hasSample = true;
        }
        lastX = values[0];
        lastY = values[1];
        lastZ = values[2];
    }

    /**
     * Registers the listener only once, but always clears hasSample so values from before a pause
     * are not compared with the next reading.
     */
    public void register() {
        if(!registered){
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
            registered = true;
        }

        hasSample = false;
    }

    public void setEnabled(boolean enabled) {
        if (enabled) {
            register();
        } else {
            unregister();
        }
    }

    /**
     * Linear map: sensitivity 0 gives 2200, 0.5 gives 1500, 1 gives 800, so higher sensitivity
     * accepts a gentler shake.
     */
    public void setSensitivity(float sensitivity) {
        threshold = (1f - sensitivity) * 1400f + 800f;
    }

    public void unregister() {
        if (registered) {
            sensorManager.unregisterListener(this);
            registered = false;
        }
    }

}
