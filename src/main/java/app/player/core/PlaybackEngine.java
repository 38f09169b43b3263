/*
 * Engine contract that BassPlayer drives from its pool threads; MediaPlayerCore is the
 * implementation it builds.
 */
package app.player.core;

import com.prisario.music.entity.Music;

public interface PlaybackEngine {

    /**
     * BassPlayer reuses a loaded track only while this returns 2.
     */
    int getState();

    int getDuration();

    float getPitch();

    float getSpeed();

    int getPosition();

    boolean isOutputEnabled();

    boolean isPlaying();

    void setEqualizer(float volume, float balance);

    void setOutputEnabled(boolean enable);

    void setVolume(float volume);

    void loadMusic(Music music, boolean immediate);

    void setListener(PlaybackListener listener);

    /**
     * BassPlayer passes -1 for whichever of speed or pitch it is not changing.
     */
    void setSpeedAndPitch(float speed, float pitch);

    void seekTo(int position);

    boolean play();

    boolean pause();

}
