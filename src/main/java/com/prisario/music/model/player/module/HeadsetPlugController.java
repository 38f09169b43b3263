package com.prisario.music.model.player.module;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.lb.library.AppHolder;
import com.lb.library.Logger;

import app.music.util.MusicPreferences;

/**
 * Follows wired headsets and Bluetooth audio devices while the player is in use: pauses when one is
 * taken away and plays when one is connected, as the headset and Bluetooth settings say.
 * PlaybackEventListener starts it for the first screen or service and stops it after the last.
 */
public class HeadsetPlugController {

    private static final String TAG = "HeadsetPlugController";
    private static volatile HeadsetPlugController instance;

    private HeadsetReceiver receiver;

    private HeadsetPlugController() {
    }

    public static HeadsetPlugController getInstance() {
        if (instance == null) {
            synchronized (HeadsetPlugController.class) {
                if (instance == null) {
                    instance = new HeadsetPlugController();
                }
            }
        }
        return instance;
    }

    /**
     * Starts listening; a second call does nothing.
     */
    public void start() {
        Context context = AppHolder.getInstance().getApplication();
        if (receiver != null || context == null) {
            return;
        }
        receiver = new HeadsetReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        context.registerReceiver(receiver, filter);
    }

    public void stop() {
        Context context = AppHolder.getInstance().getApplication();
        if (receiver != null && context != null) {
            context.unregisterReceiver(receiver);
        }
        receiver = null;
    }

    public boolean isStarted() {
        return receiver != null;
    }

    /**
     * A wired headset was plugged in (true) or pulled out (false).
     */
    void onHeadsetChanged(boolean plugged) {
        if (plugged) {
            if (MusicPreferences.getInstance().isHeadsetInPlay()) {
                AudioController.getInstance().play();
            }
        } else if (MusicPreferences.getInstance().isHeadsetOutStop()) {
            AudioController.getInstance().pause();
        }
    }

    /**
     * A Bluetooth audio device connected (true) or disconnected (false).
     */
    void onBluetoothChanged(boolean connected) {
        if (connected) {
            if (MusicPreferences.getInstance().isBluetoothAutoStart()) {
                AudioController.getInstance().play();
            }
        } else if (MusicPreferences.getInstance().isBluetoothAutoStop()) {
            AudioController.getInstance().pause();
        }
    }

    private class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Logger.DEBUG) {
                Log.i(TAG, "onReceive:" + action);
            }
            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // The sticky broadcast delivered on registering tells the present state, not a
                // change.
                if (isInitialStickyBroadcast()) {
                    return;
                }
                onHeadsetChanged(intent.getIntExtra("state", 0) == 1);
            } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                int previous = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, BluetoothProfile.STATE_DISCONNECTED);
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    onBluetoothChanged(true);
                } else if (state == BluetoothProfile.STATE_DISCONNECTED && previous != BluetoothProfile.STATE_DISCONNECTED) {
                    onBluetoothChanged(false);
                }
            }
        }
    }
}
