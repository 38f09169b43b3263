package com.prisario.mediaplayer.player.module;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.prisario.mediaplayer.service.MediaButtonReceiver;
import com.lb.library.AppHolder;

import app.core.video.event.player.VolumeLevel;
import bus.EventBus;

/**
 * The video player's link to the system audio: audio focus before playback, the music-stream
 * volume (posted as VolumeLevel when changed here), muting, the media-button receiver and whether
 * the play service may show its notification.
 */
public class PlayerEngine implements AudioManager.OnAudioFocusChangeListener {

    private static volatile PlayerEngine instance;
    private final Context context;
    private final AudioManager audioManager;
    private volatile boolean notificationEnabled = true;
    private boolean pausedByFocusLoss;

    private PlayerEngine(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static PlayerEngine getInstance() {
        if (instance == null) {
            synchronized (PlayerEngine.class) {
                if (instance == null) {
                    instance = new PlayerEngine(AppHolder.getInstance().getApplication());
                }
            }
        }
        return instance;
    }

    /**
     * Asks for audio focus before playback; true when it was granted. A new play request also lets
     * the play service show its notification again.
     */
    @SuppressWarnings("deprecation")
    public boolean canPlay() {
        notificationEnabled = true;
        pausedByFocusLoss = false;
        if (audioManager == null) {
            return true;
        }
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @SuppressWarnings("deprecation")
    public void abandonFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        AudioController controller = AudioController.getInstance();
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                pausedByFocusLoss = false;
                if (controller.isPlaying()) {
                    controller.pausePlayback();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (controller.isPlaying()) {
                    pausedByFocusLoss = true;
                    controller.pausePlayback();
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                if (pausedByFocusLoss) {
                    pausedByFocusLoss = false;
                    controller.togglePlayPause();
                }
                break;
            default:
                break;
        }
    }

    /**
     * False stops the play service from showing its notification until the next play request.
     */
    public void setNotificationEnabled(boolean enabled) {
        this.notificationEnabled = enabled;
    }

    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    public int getVolume() {
        return audioManager == null ? 0 : audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getMaxVolume() {
        return audioManager == null ? 15 : audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Sets the music-stream volume, clamped to 0..getMaxVolume().
     */
    public void setVolume(int volume) {
        if (audioManager == null) {
            return;
        }
        int level = Math.max(0, Math.min(volume, getMaxVolume()));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
        EventBus.getDefault().post(VolumeLevel.create(getVolume()));
    }

    /**
     * Sets the volume as a fraction of the maximum, e.g. 0.5 of 15 gives 7.
     */
    public void setVolume(float fraction) {
        setVolume((int) (fraction * getMaxVolume()));
    }

    @SuppressWarnings("deprecation")
    public void setMuted(boolean muted) {
        if (audioManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    muted ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
        } else {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, muted);
        }
        EventBus.getDefault().post(VolumeLevel.create(getVolume()));
    }

    /**
     * The receiver the media session hands media buttons to.
     */
    public ComponentName getMediaButtonReceiver() {
        return new ComponentName(context, MediaButtonReceiver.class);
    }
}
