package app.player.core;

import com.prisario.music.entity.Music;

/**
 * Told by BassPlayer, on the main thread, when a track ends or fails, when a track is prepared,
 * when the playing state changes and how far playback has come.
 */
public interface PlayerController
{
    /**
     * The track ended (error 0) or failed; info says which track, how, and whether it was playing.
     */
    void setThreadPool(CompleteInfo info);

    /**
     * The track is prepared and about to be heard.
     */
    void setMusic(Music music);

    void setPlaybackEnabled(boolean playing);

    /**
     * Progress: position and duration in milliseconds.
     */
    void onStateChanged(int progress, int duration);
}
