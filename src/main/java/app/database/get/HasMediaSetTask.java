package app.database.get;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.DbTask;

import com.lb.library.CloseUtils;
import com.prisario.mediaplayer.entity.MediaSet;

/**
 * The playlist with the given name, or null when there is none (MediaDao reads any value as
 * "exists", so a missing playlist must give null, not false).
 */
public class HasMediaSetTask implements DbTask<MediaSet> {

    private final String name;

    public HasMediaSetTask(String name) {
        this.name = name;
    }

    @Override
    public boolean isTransactional() {
        return false;
    }

    @Override
    public MediaSet run(SQLiteDatabase db) {
        if (name == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select _id, name from playlist where name = ? order by _id limit 1", new String[]{name});
            return cursor.moveToFirst() ? new MediaSet(cursor.getInt(0), cursor.getString(1), 0) : null;
        } finally {
            CloseUtils.close(cursor);
        }
    }
}
