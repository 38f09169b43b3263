/*
 * Supplies the image path for an album's artwork: the album's own cover path when it is set,
 * otherwise a MediaStore album-art URI built from its key.
 */
package app.media.artwork;

import android.text.TextUtils;

import com.prisario.mediaplayer.entity.MediaSet;

public class AlbumArtwork extends ArtworkRequest {

    private MediaSet album;

    public AlbumArtwork(MediaSet album) {
        this.album = album;
    }
    @Override
    public String getImagePath() {
        // A null album gives a null path.
        if (album == null) return null;
        if (!TextUtils.isEmpty(album.getCoverPath()))
            return album.getCoverPath();
        return "content://media/external/audio/albumart/" + album.getKey();
    }
}
