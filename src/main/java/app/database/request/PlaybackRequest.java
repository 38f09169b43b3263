package app.database.request;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.DbTask;
import app.database.MediaItemRows;

import com.lb.library.CloseUtils;

/**
 * The number of items shown in the media library (rows not hidden), read after a library sync.
 */
public class PlaybackRequest implements DbTask<Integer> {

    @Override
    public boolean isTransactional() {
        return false;
    }

    @Override
    public Integer run(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select count(*) from mediatbl m where " + MediaItemRows.VISIBLE, null);
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            CloseUtils.close(cursor);
        }
    }
}
