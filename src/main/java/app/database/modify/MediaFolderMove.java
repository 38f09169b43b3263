/*
 * Moves one media record to a new file path inside a transaction. It rewrites the record's path
 * and folder in mediatbl, then renames the album_picture entry that is keyed by set id -6 and the
 * old folder. Both folders are the parent paths of the current and target file paths.
 */
package app.database.modify;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.database.DbTask;

import com.prisario.mediaplayer.entity.MediaItem;
import com.lb.library.CloseUtils;
import com.lb.library.FileUtils;
import com.lb.library.Logger;

public class MediaFolderMove implements DbTask<Boolean> {
    private String path;
    private MediaItem item;

    public MediaFolderMove(MediaItem item, String path) {
        this.item = item;
        this.path = path;
    }

    @Override
    public boolean isTransactional() {
        return true;
    }

    @Override
    public Boolean run(SQLiteDatabase db) {
        try {
            String oldName = FileUtils.getParentPath(item.getPath());
            String newName = FileUtils.getParentPath(path);
            ContentValues contentValues = new ContentValues();
            contentValues.clear();
            contentValues.put("folder_path", newName);
            contentValues.put("path", path);
            // The row is chosen by the value of item.getStatus(), which serves as the mediatbl _id
            // here.
            db.update("mediatbl", contentValues, "_id = ?", new String[]{String.valueOf(item.getStatus())});

            contentValues.clear();
            contentValues.put("s_name", newName);
            // Only the album_picture row with s_id -6 and the old folder name is renamed. Rows
            // under other set ids keep the old name.
            db.update("album_picture", contentValues, "s_id = ? and s_name = ?", new String[]{String.valueOf(-6), oldName});

            return true;
        } catch (Exception e) {
            Logger.error("MediaFolderUpdate", e);
            return false;
        } finally {
            CloseUtils.close(null);
        }
    }
}
