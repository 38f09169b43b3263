/*
 * Rebuilds playlist -9 from scratch in one transaction. It deletes all of its map rows, re-inserts
 * each item of media type 1 from the given list, and returns how many inserts succeeded.
 */
package app.database.modify;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.database.DbTask;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.List;

public class PlaylistMapRebuild implements DbTask<Integer> {

    private List<MediaItem> items;

    public PlaylistMapRebuild(List<MediaItem> items) {
        this.items = items;
    }

    @Override
    public boolean isTransactional() {
        return true;
    }

    @Override
    public Integer run(SQLiteDatabase db) {
        // Only successful inserts are counted. A list with three type-1 items and two others
        // returns at most 3.
        int count = 0;
        //clear the map of list -9
        db.delete("playlist_map", "p_id = ?", new String[]{String.valueOf(-9)});
        //re-add every item of media type 1 to list -9
        ContentValues contentValues = new ContentValues();
        for (MediaItem item : items) {
            // Items of any other type are skipped, so they drop out of playlist -9.
            if (item.getMediaType() != 1) {
                continue;
            }
            contentValues.put("m_id", item.getStatus());
            contentValues.put("p_id", -9);
            // CONFLICT_REPLACE lets a duplicate replace its earlier row instead of failing, so a
            // repeated item is counted each time. A result of -1 marks a failed insert.
            long mapId = db.insertWithOnConflict("playlist_map", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            if (mapId != -1) {
                count++;
            }
            contentValues.clear();
        }
        return count;
    }
}
