package app.core.music.model.event;

import com.prisario.music.entity.Music;

/**
 * Sent when a song's listened time has been recorded.
 */
public class MusicDurationEvent {

    private final Music music;

    public MusicDurationEvent(Music music) {
        this.music = music;
    }
}
