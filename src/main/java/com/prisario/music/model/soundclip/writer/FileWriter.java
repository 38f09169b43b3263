/*
 * Turns the song's path into a File once; each open call first makes sure the parent folder
 * exists, then opens a byte stream or an MPEG-4 muxer on that same path, and finish acts only on
 * failure.
 */
package com.prisario.music.model.soundclip.writer;

import android.media.MediaMuxer;

import com.prisario.music.entity.Music;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the clip straight to the song's path (storage the app may write to directly, before
 * Android 11). A failed write deletes the file.
 */
public class FileWriter extends AudioWriter {

    private final File file;

    public FileWriter(Music music) {
        super(music);
        this.file = new File(music.getPath());
    }

    private void prepareParent() throws IOException {
        File parent = file.getParentFile();
        // A missing folder that can't be made ends the open with an IOException before any file is
        // created.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("can't create " + parent);
        }
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        prepareParent();
        return new FileOutputStream(file);
    }

    @Override
    public MediaMuxer openMuxer(int outputFormat) throws IOException {
        prepareParent();
        return new MediaMuxer(file.getAbsolutePath(), outputFormat);
    }

    @Override
    public void finish(boolean success) {
        // On success the file is left exactly as written.
        if (!success && file.exists()) {
            file.delete();
        }
    }
}
