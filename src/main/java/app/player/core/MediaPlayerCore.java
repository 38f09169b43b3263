/*
 * Plays one local audio file at a time through Android's MediaPlayer and reports back through a
 * PlaybackListener. loadMusic releases any old player and then either prepares at once or marks
 * the track deferred so play() prepares it later. Preparation is synchronous: it creates a player,
 * sets its source and calls prepare() before onPrepared fires. Volume, speed and pitch are kept in
 * fields so they can be reapplied to each new player, and all players share one audio session id
 * held in a static field. The state and the player reference change together under stateLock, so
 * getState and isPlaying see a consistent pair.
 */
package app.player.core;

import android.app.Application;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.prisario.music.entity.Music;
import com.lb.library.AppHolder;
import com.lb.library.FileUtils;
import com.lb.library.Logger;

import app.audio.effects.AudioSessionManager;

import java.io.IOException;

public class MediaPlayerCore implements PlaybackEngine, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener
{
    // state: 0 idle, 1 preparing, 2 prepared, 3 prepare deferred until play
    private int                       state, duration;
    /**
     * Seek target in ms, held while no player is prepared; prepareMediaPlayer seeks to it after
     * preparing, and onSeekComplete and reset clear it.
     */
    private int                       seekPosition;
    /**
     * Per-channel volumes set by setEqualizer; when both are 1.0, a new player gets no setVolume
     * call.
     */
    private float                     leftVolume  = 1.0f, rightVolume = 1.0f;
    /**
     * Both are zero until setSpeedAndPitch stores values, and applyPlaybackParams ignores values
     * of zero or less.
     */
    private float                     speed, pitch;
    private final byte[]              stateLock   = new byte[0];
    private boolean                   outputEnabled;
    private PlaybackListener          listener;
    /**
     * Set when a new player is created, or when speed or pitch change while not playing; play()
     * then applies them once after start().
     */
    private boolean                   pitchPending;
    /**
     * Static so every player in the process reuses the first player's session id; -1 means none
     * has been taken yet.
     */
    private static int                sAudioSessionId  = -1;
    private Music music;
    private MediaPlayer               mediaPlayer;

    @Override
    public void setListener(PlaybackListener listener)
    {
        this.listener = listener;
    }

    /**
     * Detaches the player and returns to state 0 under stateLock, and releases it only afterwards,
     * so isPlaying and getState never pair state 2 with a player being released.
     */
    public void reset()
    {
        duration = 0;
        seekPosition = 0;
        MediaPlayer localMediaPlayer = mediaPlayer;
        synchronized (stateLock)
        {
            mediaPlayer = null;
            state = 0;
        }
        releasePlayer(localMediaPlayer);
    }

    /**
     * Prepares unless already prepared, which covers both a deferred load (state 3) and a player
     * dropped after an error (state 0).
     */
    private void resetAndPrepare()
    {
        if (state != 2)
        {
            state = 0;
            prepareMediaPlayer();
        }
    }

    /**
     * The partial wake lock lets the CPU stay awake during playback, and it is only requested when
     * an Application is available.
     */
    private MediaPlayer createMediaPlayer()
    {
        MediaPlayer localMediaPlayer = new MediaPlayer();
        Application application = AppHolder.getInstance().getApplication();
        if (application != null)
            localMediaPlayer.setWakeMode(application, PowerManager.PARTIAL_WAKE_LOCK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setLegacyStreamType(AudioManager.STREAM_MUSIC).build();
            localMediaPlayer.setAudioAttributes(audioAttributes);
        } else
            localMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        localMediaPlayer.setLooping(false);
        if (!isNearlyEqual(leftVolume, 1.0f) || !isNearlyEqual(rightVolume, 1.0f))
            localMediaPlayer.setVolume(leftVolume, rightVolume);
        // The first player's session id is published to AudioSessionManager and later players join
        // that session; if joining throws, the new player's own id replaces it and is published
        // instead.
        if (sAudioSessionId == -1)
        {
            sAudioSessionId = localMediaPlayer.getAudioSessionId();
            AudioSessionManager.getInstance().setAudioSessionId(sAudioSessionId);
        } else
        {
            try
            {
                localMediaPlayer.setAudioSessionId(sAudioSessionId);
            } catch (Exception e)
            {
                Logger.error("TAG", e);
                sAudioSessionId = localMediaPlayer.getAudioSessionId();
                AudioSessionManager.getInstance().setAudioSessionId(sAudioSessionId);
            }
            if (Logger.DEBUG)
                Log.e(MediaPlayerCore.class.getSimpleName(), "sAudioSessionId:" + sAudioSessionId);
        }
        // A fresh player has default playback params, so the stored speed and pitch must be
        // applied again on the next play().
        pitchPending = true;
        return localMediaPlayer;
    }

    private boolean isNearlyEqual(float paramFloat1, float paramFloat2)
    {
        // Floats that differ by less than 0.0001 count as equal.
        return Math.abs(paramFloat1 - paramFloat2) < 0.0001f;
    }

    private boolean isPrepared()
    {
        return state == 2;
    }

    /**
     * Runs on the calling thread and blocks in prepare(). Error codes passed to the listener are 1
     * for a missing path or file, 2 for an IOException, 3 for an IllegalStateException and 4 for
     * any other exception, including one thrown from onPrepared.
     */
    private void prepareMediaPlayer()
    {
        Music music = this.music;
        if (Logger.DEBUG)
            Log.e(MediaPlayerCore.class.getSimpleName(), "prepareMediaPlayerData" + music.getPath());

        // 0 means success; any other value is passed to the listener as the error code
        int i = 0;
        MediaPlayer mediaPlayer = null;
        try
        {
            if (music.getPath() != null && FileUtils.exists(music.getPath()))
            {
                state = 1;
                mediaPlayer = createMediaPlayer();
                mediaPlayer.setDataSource(music.getPath());
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnSeekCompleteListener(this);
                duration = mediaPlayer.getDuration();
                if (Logger.DEBUG)
                    Log.e("TAG", "mDuration:" + duration);

                // The player and state 2 are published together, so readers under stateLock never
                // see the prepared state without its player.
                synchronized (stateLock)
                {
                    this.mediaPlayer = mediaPlayer;
                    state = 2;
                }
                listener.onPrepared(music, duration);
            } else
            {
                i = 1;
            }
        } catch (IllegalStateException e)
        {
            Logger.error("MediaPlayerCore", e);
            i = 3;
        } catch (IOException e)
        {
            Logger.error("MediaPlayerCore", e);
            i = 2;
        } catch (Exception e)
        {
            Logger.error("MediaPlayerCore", e);
            i = 4;
        } finally
        {
            // On failure, a player that was never published is released here, while a published
            // one is left to reset(), so neither is released twice. reset() also zeroes
            // seekPosition, so the seek below is skipped.
            if (i != 0)
            {
                if (mediaPlayer != this.mediaPlayer)
                    releasePlayer(mediaPlayer);
                reset();
                listener.onPlayError(music, i);
            }
        }
        // Applies a seek stored while the load was deferred; for example, seekTo(30000) in state 3
        // becomes a real seek to 30000 ms here.
        if (seekPosition > 0)
        {
            seekTo(seekPosition);
        }
    }

    /**
     * Callbacks are detached first so a released player cannot call back into this engine;
     * release() still runs if detaching throws, and its own exceptions are only logged.
     */
    private void releasePlayer(MediaPlayer paramMediaPlayer)
    {
        if (paramMediaPlayer != null)
            try
            {
                paramMediaPlayer.setOnSeekCompleteListener(null);
                paramMediaPlayer.setOnCompletionListener(null);
                paramMediaPlayer.setOnErrorListener(null);
            } catch (Exception e)
            {
                Logger.error("TAG", e);
            } finally
            {
                try
                {
                    paramMediaPlayer.release();
                } catch (Exception e2)
                {
                    Logger.error("TAG", e2);
                }
            }
    }

    @Override
    public void seekTo(int ms)
    {
        // In state 3 only the target is stored, and when prepared the player seeks directly; in
        // states 0 and 1 the call is dropped.
        if (state == 3)
        {
            seekPosition = ms;
        } else if (isPrepared())
        {
            mediaPlayer.seekTo(ms);
        }
    }

    @Override
    public void setVolume(float volume)
    {
        // Scales the stored channel volumes without storing the result: left 1.0, right 0.5 and
        // volume 0.8 give 0.8 and 0.4. The call is ignored until the player is prepared.
        float f1 = leftVolume * volume;
        float f2 = rightVolume * volume;
        if (isPrepared())
            mediaPlayer.setVolume(f1, f2);
    }

    @Override
    public void setEqualizer(float f1, float f2)
    {
        // Unchanged values return early; new ones are applied now if prepared, and
        // createMediaPlayer applies them to every later player.
        if (isNearlyEqual(leftVolume, f1) && isNearlyEqual(rightVolume, f2))
            return;
        leftVolume = f1;
        rightVolume = f2;
        if (isPrepared())
            mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public boolean play()
    {
        // A deferred track is prepared here, which blocks this call; play() returns true only when
        // it started a prepared player that was not already playing.
        resetAndPrepare();
        if (isPrepared() && !mediaPlayer.isPlaying())
        {
            mediaPlayer.start();
            if (pitchPending)
            {
                pitchPending = false;
                applyPlaybackParams(speed, pitch);
            }
            return true;
        }
        return false;
    }

    /**
     * Needs API 23 for PlaybackParams and is skipped while either value is zero or less. Only a
     * value that differs by more than 0.0001 is written, the params are pushed back only if
     * something changed, and exceptions are only logged.
     */
    private void applyPlaybackParams(float speed, float pitch)
    {
        if (Build.VERSION.SDK_INT < 23)
            return;
        if (pitch <= 0.0f)
            return;
        if (speed <= 0.0f)
            return;
        try
        {
            boolean bool = false;
            PlaybackParams playbackParams = mediaPlayer.getPlaybackParams();
            if (Math.abs(playbackParams.getPitch() - pitch) > 0.0001f)
            {
                playbackParams.setPitch(pitch);
                bool = true;
            }
            if (Math.abs(playbackParams.getSpeed() - speed) > 0.0001f)
            {
                playbackParams.setSpeed(speed);
                bool = true;
            }
            if (bool)
                mediaPlayer.setPlaybackParams(playbackParams);
        } catch (Exception e)
        {
            Logger.error("MediaPlayerCore", e);
        }
    }


    @Override
    public void setSpeedAndPitch(float s, float p)
    {
        float f1;
        // A negative argument keeps the current value: (1.5, -1) keeps pitch and sets speed to
        // 1.5.
        if (p < 0.0f)
        {
            f1 = pitch;
        } else
        {
            f1 = p;
        }
        float f2;
        if (s < 0.0f)
        {
            f2 = speed;
        } else
        {
            f2 = s;
        }
        if (isNearlyEqual(speed, f2) && isNearlyEqual(pitch, f1))
            return;
        speed = f2;
        pitch = f1;
        // Applied at once while playing; otherwise marked pending for the next play().
        if (isPlaying())
            applyPlaybackParams(speed, pitch);
        else
            pitchPending = true;
    }

    @Override
    public boolean isPlaying()
    {
        boolean bool = true;
        synchronized (MediaPlayerCore.this.stateLock)
        {
            try
            {
                // An exception from the player counts as not playing.
                if (!isPrepared() || !mediaPlayer.isPlaying())
                    bool = false;
                return bool;
            } catch (Exception e)
            {
                Logger.error(getClass().getSimpleName(), e);
                return false;
            }
        }
    }

    @Override
    public int getState()
    {
        synchronized (stateLock)
        {
            return state;
        }
    }

    @Override
    public int getDuration()
    {
        return duration;
    }

    @Override
    public float getSpeed()
    {
        return speed;
    }

    @Override
    public float getPitch()
    {
        return pitch;
    }

    @Override
    public int getPosition()
    {
        int i;
        // Before preparation this reports the stored seek target, so a seek made during a deferred
        // load shows as the position.
        if (isPrepared())
        {
            i = mediaPlayer.getCurrentPosition();
        } else
        {
            i = seekPosition;
        }
        return i;
    }

    @Override
    public boolean pause()
    {
        boolean bool = true;
        // Returns true only if a prepared player was playing and is now paused.
        if (isPrepared() && mediaPlayer.isPlaying())
        {
            mediaPlayer.pause();
        } else
        {
            bool = false;
        }
        return bool;
    }

    @Override
    public void setOutputEnabled(boolean enabled)
    {
        outputEnabled = enabled;
    }

    @Override
    public void loadMusic(Music music, boolean immediately)
    {
        if (Logger.DEBUG)
            Log.e(MediaPlayerCore.class.getSimpleName(), "prepareMedia:" + music.getPath() + " prepareDelay:" + immediately);

        // The old player is always dropped first. With immediately false, the track is prepared
        // now and onPrepared or onPlayError fires before this returns; with true, only state 3 is
        // set and preparation waits for play().
        reset();
        this.music = music;
        if (!immediately)
        {
            prepareMediaPlayer();
        } else
        {
            state = 3;
        }
    }

    @Override
    public boolean isOutputEnabled()
    {
        return outputEnabled;
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // The natural end of a track is reported as code 0 through onPlayError.
        listener.onPlayError(music, 0);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        if (Logger.DEBUG)
            Log.e(MediaPlayerCore.class.getSimpleName(), "onError what:" + what + " extra:" + extra);
        // Maps the player's what and extra onto this engine's codes: what -38 or 100 gives 3, what
        // 1 with extra -1010 or Integer.MIN_VALUE gives 2, and anything else gives 4. Returning
        // true marks the error as handled, so MediaPlayer does not also call onCompletion.
        int i = 4;
        switch (what)
        {
            default:
                break;
            case -38:
                i = 3;
                break;
            case 1:
                switch (extra)
                {
                    default:
                        break;
                    case -1010:
                    case Integer.MIN_VALUE:
                        i = 2;
                        break;
                }
                break;
            case 100:
                i = 3;
                break;
        }
        listener.onPlayError(music, i);
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp)
    {
        // Clearing the target stops a later prepare from repeating the seek.
        seekPosition = 0;
        listener.onSeekCompleted(music);
    }
}
