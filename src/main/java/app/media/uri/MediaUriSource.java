/*
 * Gives the path, display name and MediaStore content URI for one media item. The URI is built
 * from the item's MediaStore id.
 */
package app.media.uri;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.mediaplayer.entity.MediaItem;

import app.content.MediaUriProvider;

public class MediaUriSource implements MediaUriProvider {
    private final MediaItem mediaItem;
    /**
     * Null when built with the one-argument constructor.
     */
    private final String displayName;

    public MediaUriSource(MediaItem playable) {
        this.mediaItem = playable;
        this.displayName = null;
    }
    
    public MediaUriSource(MediaItem playable, String name) {
        this.mediaItem = playable;
        this.displayName = name;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    @Override
    public String getPath() {
        return mediaItem.getPath();
    }

    @Override
    public Uri getUri(int flags) {
        Uri uri;
        // Id 0 means the item has no MediaStore row, so no URI is returned.
        if (mediaItem.getMediaId() == 0) {
            return null;
        }
        if (flags == 2) {
            uri = MediaStore.Files.getContentUri("external");
        } else {
            uri = mediaItem.getMediaType() == 1 ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
        return ContentUris.withAppendedId(uri, mediaItem.getMediaId());
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }
}
