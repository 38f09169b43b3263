/*
 * Applies a per-item version of the mode rules in one transaction, using each item's status as its
 * mediatbl _id.
 */
package app.database.insert;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.database.DbTask;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.Iterator;
import java.util.List;

public class PlaylistMapTask implements DbTask<Boolean> {
    private int mode;// -2 and -11 reset columns in mediatbl; > 0, -9 and -12 remove playlist_map rows
    private List<MediaItem> items;
    private boolean removeFromPlaylist;

    public PlaylistMapTask(int mode, List<MediaItem> items, boolean removeFromPlaylist) {
        this.mode = mode;
        this.items = items;
        this.removeFromPlaylist = removeFromPlaylist;
    }

    @Override
    public boolean isTransactional() {
        return true;
    }

    @Override
    public Boolean run(SQLiteDatabase db) {
        ContentValues values;
        String[] stringId = new String[1];
        if (mode == -2) {
            values = new ContentValues();
            Iterator<MediaItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                stringId[0] = String.valueOf(iterator.next().getStatus());
                // values is cleared after each update, so each row gets exactly this one column.
                values.put("play_time", -1);
                db.update("mediatbl", values, "_id = ?", stringId);
                values.clear();
            }
        } else if (mode == -11) {
            values = new ContentValues();
            Iterator<MediaItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                stringId[0] = String.valueOf(iterator.next().getStatus());
                values.put("count", 0);
                db.update("mediatbl", values, "_id = ?", stringId);
                values.clear();
            }
        } else if (mode > 0 || mode == -9 || mode == -12) {
            for (MediaItem item : items) {
                // With removeFromPlaylist, the item's position holds the playlist_map row's own
                // _id. Otherwise the row is found by item and playlist: mode 7 with status 42
                // deletes rows where m_id is 42 and p_id is 7.
                if (removeFromPlaylist) {
                    db.delete("playlist_map", "_id = ?", new String[]{String.valueOf(item.getPosition())});
                } else {
                    db.delete("playlist_map", "m_id = ? and p_id = ?", new String[]{String.valueOf(item.getStatus()), String.valueOf(mode)});
                }
            }
        }
        return true;
    }
}
