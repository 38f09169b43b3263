/*
 * Wraps the system AudioManager for the music stream: it requests and abandons audio focus, pauses
 * or resumes the shared AudioController on focus changes, registers the media-button receiver, and
 * reads or sets the music volume. One lazily created instance holds all state. autoPlayIfFocus and
 * focusLostTime are shared between requestFocus and onAudioFocusChange, so playback resumes when
 * focus returns less than five minutes after it was lost. A volume-changed broadcast receiver
 * exists only while at least one VolumeListener is added, and it relays each broadcast to every
 * listener. Press-and-hold volume changes repeat on a main-looper Handler until
 * stopRepeatingVolumeAdjust is called.
 */
package com.prisario.music.model.player.module;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.prisario.music.service.MediaButtonReceiver;
import com.lb.library.AppHolder;
import com.lb.library.DeviceUtils;
import com.lb.library.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    public interface VolumeListener {

        void onVolumeChanged();
    }

    @SuppressLint("StaticFieldLeak")
    private static volatile AudioFocusHelper instance;
    private AudioManager audioManager;

    /**
     * Armed by a transient focus loss while playing, or by a delayed focus grant. The next
     * AUDIOFOCUS_GAIN starts playback if this is set and still recent, then clears it.
     */
    private boolean autoPlayIfFocus = false;
    /**
     * elapsedRealtime at the moment autoPlayIfFocus was armed. On regain it is compared against
     * 300000 ms, which is five minutes.
     */
    private long focusLostTime;
    private final List<VolumeListener> volumeListeners;
    private VolumeChangeReceiver volumeReceiver;
    /**
     * Keeps registerMediaButton and unregisterMediaButton from calling the AudioManager twice in a
     * row.
     */
    private boolean mediaButtonRegistered = false;
    private ComponentName mediaButtonReceiver;

    /**
     * Created on the first startRepeatingVolumeAdjust call. Message what 2 means raise and 1 means
     * lower.
     */
    private Handler repeatHandler;

    private AudioFocusHelper(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mediaButtonReceiver = new ComponentName(context.getPackageName(), MediaButtonReceiver.class.getName());
        volumeListeners = new ArrayList<>();
    }

    /**
     * Registers the receiver when the first listener appears and unregisters it when the last one
     * leaves. Callers invoke it only after the list actually changed, so at most one receiver is
     * ever registered.
     */
    private void updateVolumeReceiver() {
        if (!volumeListeners.isEmpty()) {
            if (volumeReceiver == null) {
                volumeReceiver = new VolumeChangeReceiver();
                IntentFilter filter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
                AppHolder.getInstance().getApplication().registerReceiver(volumeReceiver, filter);
            }
        } else {
            if (volumeReceiver != null) {
                AppHolder.getInstance().getApplication().unregisterReceiver(volumeReceiver);
                volumeReceiver = null;
            }
        }
    }

    /**
     * Double-checked locking on a volatile field, so concurrent first calls still build a single
     * instance.
     */
    public static AudioFocusHelper getInstance() {
        if (instance == null) {
            synchronized (AudioFocusHelper.class) {
                if (instance == null) {
                    instance = new AudioFocusHelper(AppHolder.getInstance().getApplication());
                }
            }
        }
        return instance;
    }

    public void abandonFocus() {
        audioManager.abandonAudioFocus(this);
    }

    /**
     * A listener already in the list is ignored, so each listener is notified once per broadcast.
     */
    public void addVolumeListener(VolumeListener listener) {
        if (!volumeListeners.contains(listener)) {
            volumeListeners.add(listener);
            updateVolumeReceiver();
        }
    }

    public void adjustVolume(boolean raise) {
        // Flag 1 is AudioManager.FLAG_SHOW_UI, so each step also shows the system volume panel.
        audioManager.adjustSuggestedStreamVolume(raise ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.STREAM_MUSIC, 1);
    }

    /**
     * Adjusts once right away, then repeats after 600 ms and every 400 ms after that. Holding
     * raise for 1.5 s steps at 0, 600, 1000 and 1400 ms.
     */
    public void startRepeatingVolumeAdjust(boolean raise) {
        if (repeatHandler == null) {
            repeatHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // The same what is re-posted, so the direction stays fixed until the callbacks
                    // are removed.
                    adjustVolume(msg.what == 2);
                    repeatHandler.sendEmptyMessageDelayed(msg.what, 400);
                }
            };
        } else {
            // Drops a loop that is already pending, so switching direction never leaves two loops
            // running.
            repeatHandler.removeCallbacksAndMessages(null);
        }
        adjustVolume(raise);
        repeatHandler.sendEmptyMessageDelayed(raise ? 2 : 1, 600);
    }

    public void stopRepeatingVolumeAdjust() {
        if (repeatHandler != null) repeatHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Below Android P, calls the hidden disableSafeMediaVolume by reflection before setVolume
     * changes the level. Any failure is swallowed and printed only in debug builds.
     */
    public void disableSafeVolume() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            try {
                Method disable = AudioManager.class.getDeclaredMethod("disableSafeMediaVolume");
                disable.setAccessible(true);
                disable.invoke(audioManager);
            } catch (Exception e) {
                if (Logger.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

    public int getVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * A volume of 5 out of a maximum of 15 gives 0.333.
     */
    public float getVolumeRatio() {
        return getVolume() / (float) getMaxVolume();
    }

    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public boolean isAutoPlayIfFocus() {
        return autoPlayIfFocus;
    }

    /**
     * Runs in list order and skips null entries. It is called from VolumeChangeReceiver on each
     * volume broadcast.
     */
    public void notifyVolumeListeners() {
        for (VolumeListener listener : volumeListeners) {
            if (listener != null) {
                listener.onVolumeChanged();
            }
        }
    }

    /**
     * Does nothing if already registered. On devices flagged by needsRefreshWorkaround, any old
     * registration is dropped first so the new one takes effect.
     */
    public void registerMediaButton() {
        if (mediaButtonRegistered) {
            return;
        }
        if (DeviceUtils.needsRefreshWorkaround()) {
            try {
                audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
            } catch (Exception e) {
                if (Logger.DEBUG) {
                    Log.e("AudioHelper", e.getMessage());
                }
            }
        }
        try {
            audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
            // Set only after registration did not throw, so a failed attempt can be retried on the
            // next call.
            mediaButtonRegistered = true;
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Log.e("AudioHelper", e.getMessage());
            }
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (Logger.DEBUG) {
            Log.e("AudioHelper", "onAudioFocusChange:" + focusChange);
        }
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume only if the focus was lost less than five minutes ago
                if (autoPlayIfFocus && SystemClock.elapsedRealtime() - focusLostTime < 300000) {
                    // Cleared so a later gain cannot pass the five-minute check against the old
                    // timestamp.
                    focusLostTime = 0;
                    AudioController.getInstance().play();
                }
                // Cleared in every gain case, so a stale flag can never start playback on a later
                // gain.
                autoPlayIfFocus = false;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Arms only if not armed yet; the assignment stores whether music is playing.
                // After two transient losses in a row, the first loss time is kept. Playback
                // pauses in every case.
                if (!autoPlayIfFocus && (autoPlayIfFocus = AudioController.getInstance().isPlaying())) {
                    focusLostTime = SystemClock.elapsedRealtime();
                }
                AudioController.getInstance().pauseWithoutFade();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // A permanent loss cancels any pending auto-resume.
                if (autoPlayIfFocus) {
                    autoPlayIfFocus = false;
                    focusLostTime = 0;
                }
                AudioController.getInstance().pauseWithoutFade();
                break;
            default:
                break;
        }
        if (Logger.DEBUG) {
            Log.e("AudioHelper", "onAudioFocusChange->autoPlayIfFocus:" + autoPlayIfFocus);
        }
    }

    public void removeVolumeListener(VolumeListener listener) {
        if (volumeListeners.contains(listener)) {
            volumeListeners.remove(listener);
            updateVolumeReceiver();
        }
    }

    /**
     * Below O this uses the stream-based request; from O on it uses an AudioFocusRequest for media
     * music that accepts delayed gain. Returns true only on GRANTED. DELAYED arms autoPlayIfFocus
     * so the later AUDIOFOCUS_GAIN callback starts playback, if that comes within five minutes.
     */
    public boolean requestFocus() {
        int result;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } else {
            AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build();
            AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(playbackAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(this).build();
            result = audioManager.requestAudioFocus(focusRequest);
        }
        boolean success = false;
        switch (result) {
            case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                // With focus granted now, the caller plays directly, so any pending auto-resume is
                // dropped.
                if (autoPlayIfFocus) {
                    autoPlayIfFocus = false;
                }
                success = true;
                break;
            case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                break;
            case AudioManager.AUDIOFOCUS_REQUEST_DELAYED:
                if (!autoPlayIfFocus) {
                    autoPlayIfFocus = true;
                    focusLostTime = SystemClock.elapsedRealtime();
                }
                break;
            default:
                break;
        }
        if (Logger.DEBUG) {
            Log.e("AudioHelper", "requestAudioFocus:" + result);
        }
        return success;
    }

    public void setAutoPlayIfFocus(boolean autoPlayIfFocus) {
        this.autoPlayIfFocus = autoPlayIfFocus;
    }

    /**
     * The safe-volume limit is turned off first. FLAG_REMOVE_SOUND_AND_VIBRATE suppresses the
     * feedback sound and vibration of the change.
     */
    public void setVolume(int volume) {
        disableSafeVolume();
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    public void setVolumeRatio(float ratio) {
        // The cast truncates, so a ratio of 0.5 with a maximum of 15 sets volume 7.
        setVolume((int) (ratio * getMaxVolume()));
    }

    public void unregisterMediaButton() {
        if (mediaButtonRegistered) {
            // Cleared before the call, so an unregister that throws is not attempted again.
            mediaButtonRegistered = false;
            try {
                audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
            } catch (Exception e) {
                if (Logger.DEBUG) {
                    Log.e("AudioHelper", e.getMessage());
                }
            }
        }
    }

    private class VolumeChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AudioFocusHelper.this.notifyVolumeListeners();
        }
    }
}
