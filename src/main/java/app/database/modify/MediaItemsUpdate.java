/*
 * Writes refreshed metadata for a batch of media items back to mediatbl in one transactional task,
 * with one update per item. Every item gets the shared columns. Items of media type 0 also get
 * album, artist, genre, year, track and ringtone, and any other type gets only width and height.
 * The task returns true whatever each update matched.
 */
package app.database.modify;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.database.DbTask;

import com.lb.library.FileUtils;
import com.prisario.mediaplayer.entity.MediaItem;

import java.util.List;

public class MediaItemsUpdate implements DbTask<Boolean> {
    private List<MediaItem> items;

    public MediaItemsUpdate(List<MediaItem> items) {
        this.items = items;
    }

    @Override
    public boolean isTransactional() {
        return true;
    }

    @Override
    public Boolean run(SQLiteDatabase db) {
        // One ContentValues is reused and cleared at the end of each pass, so no column from one
        // item carries over to the next.
        ContentValues contentValues = new ContentValues();
        for (MediaItem mediaItem : items) {
            contentValues.put("o_id", mediaItem.getMediaId());
            contentValues.put("title", mediaItem.getTitle());
            contentValues.put("size", mediaItem.getSize());
            contentValues.put("path", mediaItem.getPath());
            // The file date is what the library sync compares, so it is stored too;
            // folder_path follows the path.
            contentValues.put("date", mediaItem.getDate());
            contentValues.put("folder_path", FileUtils.getParentPath(mediaItem.getPath()));
            // Any type other than 0 takes the width and height branch, so a type-0 row never has
            // those columns changed here.
            if (mediaItem.getMediaType() == 0) {
                contentValues.put("album_id", mediaItem.getAlbumId());
                contentValues.put("album", mediaItem.getAlbum());
                contentValues.put("artist", mediaItem.getArtist());
                contentValues.put("genres", mediaItem.getGenre());
                contentValues.put("year", mediaItem.getYear());
                contentValues.put("track", mediaItem.getTrack());
                // The ringtone flag is stored as 1 or 0.
                contentValues.put("ringtone", mediaItem.isRingtone() ? 1 : 0);
            } else {
                contentValues.put("width", mediaItem.getWidth());
                contentValues.put("height", mediaItem.getHeight());
            }

            // The row is matched by getStatus(). CONFLICT_REPLACE makes a constraint clash replace
            // the conflicting row rather than fail the update.
            db.updateWithOnConflict("mediatbl", contentValues, "_id = " + mediaItem.getStatus(), null, SQLiteDatabase.CONFLICT_REPLACE);
            contentValues.clear();
        }
        return true;
    }
}
