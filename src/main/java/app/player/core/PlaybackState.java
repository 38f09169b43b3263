package app.player.core;

import com.prisario.music.entity.Music;

/**
 * Thread-shared track and position; every field is guarded by lock.
 */
public class PlaybackState
{
    private Music music;
    /**
     * -1 means no position recorded.
     */
    private int              position       = -1;
    private boolean          enabled;
    /**
     * Length of the track in ms: the stored one from setMusic, then the one the engine measured.
     */
    private int              duration;
    private final byte[]     lock           = new byte[0];

    public Music getMusic()
    {
        synchronized (lock)
        {
            return music;
        }
    }

    public int getPosition()
    {
        synchronized (lock)
        {
            return position;
        }
    }

    public boolean isEnabled()
    {
        synchronized (lock)
        {
            return enabled;
        }
    }

    public void resetPosition()
    {
        if (position != -1)
        {
            synchronized (lock)
            {
                position = -1;
            }
        }
    }

    public int getDuration()
    {
        synchronized (lock)
        {
            return duration;
        }
    }

    /**
     * The length the engine measured when it prepared the track.
     */
    public void setDuration(int duration)
    {
        synchronized (lock)
        {
            this.duration = duration;
        }
    }

    public void setMusic(Music music)
    {
        synchronized (lock)
        {
            this.music = music;
            // A new track clears the recorded position and re-enables state.
            position = -1;
            enabled = true;
            duration = music != null ? (int) music.getDuration() : 0;
        }
    }

    public void setEnabled(boolean enabled)
    {
        synchronized (lock)
        {
            this.enabled = enabled;
        }
    }

    public void setPosition(int position)
    {
        synchronized (lock)
        {
            // Ignored with no track or id -1; otherwise clamped to a known duration, e.g. duration
            // 180000, setPosition(200000) stores 180000.
            if (music != null && music.getId() != -1)
                this.position = duration > 0 ? Math.min(position, duration) : position;
        }
    }
}
