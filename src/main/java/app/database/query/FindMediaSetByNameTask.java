package app.database.query;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.DbTask;

import com.lb.library.CloseUtils;
import com.prisario.mediaplayer.entity.MediaSet;

/**
 * The playlist with the given name, created when there is none yet: the playlist sync asks for a
 * name it has just found missing and then adds members under the returned set's key. A new
 * playlist sorts after the others. A null name gives null.
 */
public class FindMediaSetByNameTask implements DbTask<MediaSet> {

    private final String name;

    public FindMediaSetByNameTask(String name) {
        this.name = name;
    }

    @Override
    public boolean isTransactional() {
        return true;
    }

    @Override
    public MediaSet run(SQLiteDatabase db) {
        if (name == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select _id, name, (select count(*) from playlist_map where p_id = playlist._id) from playlist where name = ? order by _id limit 1", new String[]{name});
            if (cursor.moveToFirst()) {
                return new MediaSet(cursor.getInt(0), cursor.getString(1), cursor.getInt(2));
            }
            cursor.close();
            cursor = db.rawQuery("select ifnull(max(sort), 0) + 1 from playlist", null);
            int sort = cursor.moveToFirst() ? cursor.getInt(0) : 1;
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("sort", sort);
            values.put("date", System.currentTimeMillis());
            long id = db.insert("playlist", null, values);
            return id == -1 ? null : new MediaSet((int) id, name, 0);
        } finally {
            CloseUtils.close(cursor);
        }
    }
}
