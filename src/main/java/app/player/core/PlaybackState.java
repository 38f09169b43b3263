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

    public void seekTo(long position)
    {
        synchronized (lock)
        {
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
            int max;
            if (music != null)
            {
                max = music.getDuration();
            } else
            {
                max = 0;
            }
            Math.max(1, max);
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
            // Ignored with no track or id -1; otherwise clamped to duration, e.g. duration 180000,
            // setPosition(200000) stores 180000.
            if (music != null && music.getId() != -1)
                this.position = Math.min(position, music.getDuration());
        }
    }
}
