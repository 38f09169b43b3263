/*
 * Engine callbacks for a prepared track, a finished seek, and an end or error code.
 */
package app.player.core;

import com.prisario.music.entity.Music;

public interface PlaybackListener
{
    void onPlayError(Music musicEntity, int error);

    void onPrepared(Music musicEntity, int duration);

    void onSeekCompleted(Music musicEntity);
}
