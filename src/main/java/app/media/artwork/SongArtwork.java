/*
 * Supplies a song's file path as its artwork path and exposes the song so ArtworkLoader can sign
 * the cache entry.
 */
package app.media.artwork;

import com.prisario.appwall.util.PathConverter;
import com.prisario.mediaplayer.entity.MediaItem;

public class SongArtwork extends ArtworkRequest {

    private MediaItem song;

    public SongArtwork(MediaItem song) {
        this.song = song;
    }

    public MediaItem getSong() {
        return song;
    }

    @Override
    public String getImagePath() {
        // A null song gives a null path; status -5 items have their path passed through
        // PathConverter.
        if (song == null) return null;
        if (song.getStatus() == -5)
            return PathConverter.convert(song.getPath());
        return song.getPath();
    }

}
