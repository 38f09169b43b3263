package app.player.core;

import com.prisario.music.entity.Music;

/**
 * Receives the coordinator, current track, enable flag and state changes.
 */
public interface PlayerController
{
    void setThreadPool(PlaybackCoordinator coordinator);

    void setMusic(Music music);

    void setPlaybackEnabled(boolean paramBoolean);

    void onStateChanged(int paramInt1, int paramInt2);
}
