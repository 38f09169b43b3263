package app.media.file.data;

import android.net.Uri;

/**
 * A media file a file operation works on: its path and its content URI in the media store.
 */
public interface MediaData {

    /**
     * The media-store URI of the file; flags 2 asks for the generic files collection instead of
     * the audio or video one. Null when the file has no media-store entry.
     */
    Uri getUri(int flags);

    String getPath();
}
