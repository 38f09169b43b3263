package app.core.music.data.delete;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.music.entity.Music;

import app.media.file.data.MediaData;

/**
 * A song as the subject of a file operation: its file and its media-store entry (the song's id is
 * its media-store id).
 */
public class MusicDeleteTask implements MediaData {

    private final Music music;

    public MusicDeleteTask(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }

    @Override
    public Uri getUri(int flags) {
        if (music.getId() <= 0) {
            return null;
        }
        Uri collection = flags == 2 ? MediaStore.Files.getContentUri("external")
                : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        return ContentUris.withAppendedId(collection, music.getId());
    }

    @Override
    public String getPath() {
        return music.getPath();
    }
}
