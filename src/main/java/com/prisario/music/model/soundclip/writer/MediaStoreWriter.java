/*
 * Creates one MediaStore audio row lazily, the first time a stream or muxer is opened, and keeps
 * its uri and any open descriptor as state that finish later closes and resolves. On Android 10
 * and up the row is placed by relative path and stays pending until finish(true) clears the flag.
 * Below that, the absolute path goes in the data column and there is no pending step.
 */
package com.prisario.music.model.soundclip.writer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.lb.library.AppHolder;
import com.prisario.music.entity.Music;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the clip through MediaStore (Android 10 and up, where shared storage can't be written by
 * path): a pending audio entry named and placed after the song's path is created, filled, and made
 * visible on success or deleted on failure.
 */
public class MediaStoreWriter extends AudioWriter {

    private final String fileType;
    /**
     * Set by the first insert and reused afterwards; cleared when a failed finish deletes the row.
     */
    private Uri uri;
    /**
     * Kept open while the muxer writes through its file descriptor; only finish closes it.
     */
    private ParcelFileDescriptor descriptor;

    /**
     * @param fileType the clip's type as its extension ("mp3", "m4a", "wav"), giving its MIME type
     */
    public MediaStoreWriter(Music music, String fileType) {
        super(music);
        this.fileType = fileType;
    }

    private ContentResolver resolver() {
        return AppHolder.getInstance().getApplication().getContentResolver();
    }

    private String mimeType() {
        // MimeTypeMap may have no entry for an extension. The fallback covers wav and m4a and
        // treats any other type as mpeg audio.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType);
        if (mime == null) {
            mime = "wav".equals(fileType) ? "audio/x-wav" : "m4a".equals(fileType) ? "audio/mp4" : "audio/mpeg";
        }
        return mime;
    }

    /**
     * The song's folder relative to the primary storage root, as MediaStore wants it
     * ("MusicPlayer/musics/").
     */
    private String relativePath(File file) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String parent = file.getParent() == null ? "" : file.getParent();
        // Example: a parent of "/storage/emulated/0/MusicPlayer/musics" with that root gives
        // "/MusicPlayer/musics"; the loop below strips the slash, and a trailing one is added.
        if (parent.startsWith(root)) {
            parent = parent.substring(root.length());
        }
        while (parent.startsWith("/")) {
            parent = parent.substring(1);
        }
        // A song directly in the storage root, or one with no parent, goes to the Music folder.
        if (parent.isEmpty()) {
            parent = Environment.DIRECTORY_MUSIC;
        }
        return parent.endsWith("/") ? parent : parent + "/";
    }

    private Uri insert() throws IOException {
        // Returns the row already made, so opening a stream after a muxer, or twice, writes into
        // one entry instead of adding another.
        if (uri != null) {
            return uri;
        }
        File file = new File(music.getPath());
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType());
        values.put(MediaStore.MediaColumns.TITLE, music.getTitle());
        values.put(MediaStore.Audio.AudioColumns.ARTIST, music.getArtist());
        values.put(MediaStore.Audio.AudioColumns.ALBUM, music.getAlbum());
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, 1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath(file));
            // The pending flag hides the entry from other apps while it is being filled.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        } else {
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        }
        uri = resolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            throw new IOException("MediaStore refused " + file);
        }
        return uri;
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        OutputStream out = resolver().openOutputStream(insert(), "w");
        if (out == null) {
            throw new IOException("no stream for " + uri);
        }
        return out;
    }

    @Override
    public MediaMuxer openMuxer(int outputFormat) throws IOException {
        // MediaMuxer accepts a FileDescriptor only from API 26, so older versions fail here with
        // an IOException.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            throw new IOException("a muxer on a MediaStore entry needs Android 8");
        }
        descriptor = resolver().openFileDescriptor(insert(), "rw");
        if (descriptor == null) {
            throw new IOException("no descriptor for " + uri);
        }
        return new MediaMuxer(descriptor.getFileDescriptor(), outputFormat);
    }

    @Override
    public void finish(boolean success) {
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException ignored) {
                // already closed
            }
            descriptor = null;
        }
        // Nothing was inserted (nothing was opened, or the insert failed), so there is nothing to
        // publish or delete.
        if (uri == null) {
            return;
        }
        if (success) {
            // Below Android 10 the row was never pending, so success needs no update.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver().update(uri, values, null, null);
            }
        } else {
            resolver().delete(uri, null, null);
            uri = null;
        }
    }
}
