package com.prisario.music.model.lrc;

import com.lb.library.ObjectUtils;
import com.prisario.music.entity.Music;

/**
 * A request for the lyrics of one music. Two queries are equal when they name the same music
 * file with the same chosen lyric file, so a result can be matched to the view that still waits
 * for it.
 */
public class LrcQuery {

    private final Music music;
    private final String musicPath;
    private final String lyricPath;

    public LrcQuery(Music music) {
        this.music = music;
        this.musicPath = music == null ? null : music.getPath();
        this.lyricPath = music == null ? null : music.getLyricPath();
    }

    public Music getMusic() {
        return music;
    }

    public String getMusicPath() {
        return musicPath;
    }

    /**
     * The lyric file the user chose for the music, or null to look for one.
     */
    public String getLyricPath() {
        return lyricPath;
    }

    /**
     * The key results are cached under.
     */
    String getKey() {
        return musicPath + "|" + lyricPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LrcQuery other = (LrcQuery) o;
        return ObjectUtils.equals(musicPath, other.musicPath) && ObjectUtils.equals(lyricPath, other.lyricPath);
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }
}
