package app.database.query;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.DbTask;
import app.database.MediaItemRows;

import com.lb.library.CloseUtils;
import com.prisario.mediaplayer.entity.MediaItem;

import java.util.List;

/**
 * Stores items as new mediatbl rows (the files the library sync found, the files restored from
 * the private folder). A path already stored keeps its row, which takes the item's values and is
 * shown again. Each item's status is set to its row id. True when every item has a row.
 */
public class ContainsMediaItemsTask implements DbTask<Boolean> {

    private final List<MediaItem> items;

    public ContainsMediaItemsTask(List<MediaItem> items) {
        this.items = items;
    }

    @Override
    public boolean isTransactional() {
        return true;
    }

    @Override
    public Boolean run(SQLiteDatabase db) {
        boolean all = true;
        String[] pathArg = new String[1];
        for (MediaItem item : items) {
            if (item.getPath() == null) {
                all = false;
                continue;
            }
            ContentValues values = MediaItemRows.toValues(item);
            long id = db.insertWithOnConflict("mediatbl", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            if (id == -1) {
                pathArg[0] = item.getPath();
                db.update("mediatbl", values, "path = ?", pathArg);
                Cursor cursor = null;
                try {
                    cursor = db.rawQuery("select _id from mediatbl where path = ?", pathArg);
                    id = cursor.moveToFirst() ? cursor.getLong(0) : -1;
                } finally {
                    CloseUtils.close(cursor);
                }
            }
            if (id == -1) {
                all = false;
            } else {
                item.setStatus((int) id);
            }
        }
        return all;
    }
}
