/*
 * Mutable holder of the arguments a SetAction reads: one song, one set, or a list of songs or of
 * sets. Setters return the same instance so a caller can chain them while building the arguments.
 */
package app.music.dialog.action;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.List;

public class ActionArgs {
    private Music music;
    private MusicSet musicSet;
    private List<Music> musics;
    private List<MusicSet> musicSets;

    public Music getMusic() {
        return music;
    }

    public List<Music> getMusics() {
        return musics;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }

    public List<MusicSet> getMusicSets() {
        return musicSets;
    }

    public ActionArgs setMusic(Music music) {
        this.music = music;
        return this;
    }

    public ActionArgs setMusics(List<Music> musics) {
        this.musics = musics;
        return this;
    }

    public ActionArgs setMusicSet(MusicSet musicSet) {
        this.musicSet = musicSet;
        return this;
    }
}
