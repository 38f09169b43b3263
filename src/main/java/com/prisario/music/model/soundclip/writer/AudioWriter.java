package com.prisario.music.model.soundclip.writer;

import android.media.MediaMuxer;

import com.prisario.music.entity.Music;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Where a cut clip goes: the song entry it will become (its path names the destination) and the
 * stream or MPEG-4 muxer the clip's bytes are written into. {@link #finish} is told whether the
 * write worked, so a failed clip leaves nothing behind.
 */
public abstract class AudioWriter {

    protected final Music music;

    protected AudioWriter(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }

    /**
     * A stream for formats written as plain bytes (mp3 frames, wav).
     */
    public abstract OutputStream openOutputStream() throws IOException;

    /**
     * A muxer for formats that need a container (m4a).
     */
    public abstract MediaMuxer openMuxer(int outputFormat) throws IOException;

    /**
     * Called once after writing: publishes the clip on success, removes it otherwise.
     */
    public abstract void finish(boolean success);
}
