package com.prisario.music.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.lb.library.Logger;
import com.prisario.music.model.player.module.AudioController;

import app.music.util.MusicPreferences;

/**
 * Receives the media buttons (headset, Bluetooth, keyboard) for the music player, from the system
 * and from the media session, and passes each press to the AudioController. Nothing happens while
 * the headset control setting is off.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    private static final String TAG = "MediaButtonReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            if (handleMediaButton(context, intent) && isOrderedBroadcast()) {
                abortBroadcast();
            }
        }
    }

    /**
     * Acts on the key press the intent carries (the first press of a key, not its repeats or its
     * release). Returns whether the key was one of the player's.
     */
    public static boolean handleMediaButton(Context context, Intent intent) {
        KeyEvent event = intent == null ? null : (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return false;
        }
        if (Logger.DEBUG) {
            Log.i(TAG, "media button:" + event);
        }
        if (!MusicPreferences.getInstance().isHeadsetControlAllow()) {
            return false;
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
            return isPlayerKey(event.getKeyCode());
        }
        AudioController controller = AudioController.getInstance();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                controller.togglePlayPause();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                controller.play();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
                controller.pause();
                return true;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                controller.next();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                controller.previous();
                return true;
            default:
                return false;
        }
    }

    private static boolean isPlayerKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                return true;
            default:
                return false;
        }
    }
}
