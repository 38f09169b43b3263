/*
 * Looks up one media item by exact path through the shared MediaItemRows mapping, outside a
 * transaction, and closes the cursor before returning.
 */
package app.database.get;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.DbTask;
import app.database.MediaItemRows;

import com.lb.library.CloseUtils;
import com.prisario.mediaplayer.entity.MediaItem;

/**
 * The mediatbl row of a file path, hidden or not, or null when the path is not stored.
 */
public class GetMediaItemByPathTask implements DbTask<MediaItem> {

    private final String path;

    public GetMediaItemByPathTask(String path) {
        this.path = path;
    }

    @Override
    public boolean isTransactional() {
        return false;
    }

    @Override
    public MediaItem run(SQLiteDatabase db) {
        // A null path gives null before any query, since SQLite bind arguments cannot be null.
        if (path == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(MediaItemRows.SELECT + " where m.path = ?", new String[]{path});
            // Only the first match is read if several rows share the path; position stays unset
            // because no map_id column is selected.
            return cursor.moveToFirst() ? new MediaItemRows(cursor).read() : null;
        } finally {
            CloseUtils.close(cursor);
        }
    }
}
