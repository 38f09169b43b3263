package app.database.get;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.DbTask;
import app.database.MediaItemRows;

import com.lb.library.CloseUtils;
import com.prisario.mediaplayer.entity.MediaItem;

import java.util.List;

/**
 * Every mediatbl row of any type, in id order. With includeHidden the hidden rows (show 0) come
 * too: the library sync compares the whole table against the files, so a hidden file is neither
 * added again nor kept once it is gone. Without it only the rows shown in lists are read (the
 * queue rebuilt after a sync).
 */
public class GetMediaItemsTask implements DbTask<List<MediaItem>> {

    private final boolean includeHidden;

    public GetMediaItemsTask(boolean includeHidden) {
        this.includeHidden = includeHidden;
    }

    @Override
    public boolean isTransactional() {
        return false;
    }

    @Override
    public List<MediaItem> run(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            String sql = MediaItemRows.SELECT + (includeHidden ? "" : " where " + MediaItemRows.VISIBLE) + " order by m._id";
            cursor = db.rawQuery(sql, null);
            return MediaItemRows.readAll(cursor);
        } finally {
            CloseUtils.close(cursor);
        }
    }
}
