package com.prisario.mediaplayer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.prisario.mediaplayer.player.module.AudioController;

/**
 * Receives the media buttons (headset, Bluetooth, keyboard) for the video player, from the system
 * and from its media session, and passes each key press to the video AudioController.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            if (handleMediaButton(context, intent) && isOrderedBroadcast()) {
                abortBroadcast();
            }
        }
    }

    /**
     * Acts on the first press of a player key (not its repeats or release). Returns whether the
     * key was one of the player's.
     */
    public static boolean handleMediaButton(Context context, Intent intent) {
        KeyEvent event = intent == null ? null : (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return false;
        }
        int keyCode = event.getKeyCode();
        if (event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
            return isPlayerKey(keyCode);
        }
        AudioController controller = AudioController.getInstance();
        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                controller.togglePlayback();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (!controller.isPlaying()) {
                    controller.togglePlayPause();
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
                controller.pausePlayback();
                return true;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                controller.playNext();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                controller.playPrevious();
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
