package app.content;

import app.media.file.data.MediaData;

/**
 * A media file as the file operations see it, with the name (or new path) it is shown or saved
 * under besides its path and media-store URI.
 */
public interface MediaUriProvider extends MediaData {

    String getDisplayName();
}
