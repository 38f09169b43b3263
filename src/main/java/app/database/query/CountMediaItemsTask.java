package app.database.query;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.DbTask;

import com.lb.library.CloseUtils;
import com.prisario.mediaplayer.entity.MediaItem;

import java.util.List;

/**
 * Adds items (by their mediatbl id, the status) to a playlist or map-based set, after its current
 * members; playlist 1 is the favourites. An item already in the list stays where it is. Returns
 * how many items were added.
 */
public class CountMediaItemsTask implements DbTask<Integer> {

    private final int playlistKey;
    private final List<MediaItem> items;

    public CountMediaItemsTask(int playlistKey, List<MediaItem> items) {
        this.playlistKey = playlistKey;
        this.items = items;
    }

    @Override
    public boolean isTransactional() {
        return true;
    }

    @Override
    public Integer run(SQLiteDatabase db) {
        int sort = 0;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select ifnull(max(sort), 0) from playlist_map where p_id = ?", new String[]{String.valueOf(playlistKey)});
            if (cursor.moveToFirst()) {
                sort = cursor.getInt(0);
            }
        } finally {
            CloseUtils.close(cursor);
        }
        int added = 0;
        ContentValues values = new ContentValues();
        for (MediaItem item : items) {
            if (item.getStatus() <= 0) {
                continue;
            }
            values.put("m_id", item.getStatus());
            values.put("p_id", playlistKey);
            values.put("sort", sort + 1);
            if (db.insertWithOnConflict("playlist_map", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1) {
                sort++;
                added++;
            }
            values.clear();
        }
        return added;
    }
}
