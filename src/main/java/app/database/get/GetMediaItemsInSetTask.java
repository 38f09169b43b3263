package app.database.get;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.DbTask;
import app.database.MediaItemRows;

import com.lb.library.CloseUtils;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.entity.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The shown items of one set, restricted to a media type (a negative type matches every type).
 * Set keys: -1 all items; -2 recently played (play_time above 0, newest first); -11 most played
 * (count above 0, most first); -6 a folder, the set's name being the folder path; above 0 (a
 * playlist), -9 and -12 the members in playlist_map, each item's position holding its map row id.
 * A null set reads as -1; other keys give an empty list.
 */
public class GetMediaItemsInSetTask implements DbTask<List<MediaItem>> {

    private final int type;
    private final MediaSet mediaSet;

    public GetMediaItemsInSetTask(int type, MediaSet mediaSet) {
        this.type = type;
        this.mediaSet = mediaSet;
    }

    @Override
    public boolean isTransactional() {
        return false;
    }

    @Override
    public List<MediaItem> run(SQLiteDatabase db) {
        int key = mediaSet == null ? -1 : mediaSet.getKey();
        List<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        String order;
        if (key > 0 || key == -9 || key == -12) {
            sql.append("select ").append(MediaItemRows.COLUMNS).append(", pm._id as map_id from mediatbl m")
                    .append(" join playlist_map pm on pm.m_id = m._id where pm.p_id = ?");
            args.add(String.valueOf(key));
            order = " order by pm.sort, pm._id";
        } else if (key == -1) {
            sql.append(MediaItemRows.SELECT).append(" where 1");
            order = " order by m.title collate nocase";
        } else if (key == -2) {
            sql.append(MediaItemRows.SELECT).append(" where m.play_time > 0");
            order = " order by m.play_time desc";
        } else if (key == -11) {
            sql.append(MediaItemRows.SELECT).append(" where m.count > 0");
            order = " order by m.count desc, m.play_time desc";
        } else if (key == -6) {
            if (mediaSet.getName() == null) {
                return new ArrayList<>(0);
            }
            sql.append(MediaItemRows.SELECT).append(" where m.folder_path = ?");
            args.add(mediaSet.getName());
            order = " order by m.title collate nocase";
        } else {
            return new ArrayList<>(0);
        }
        sql.append(" and ").append(MediaItemRows.VISIBLE);
        if (type >= 0) {
            sql.append(" and m.type = ?");
            args.add(String.valueOf(type));
        }
        sql.append(order);
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql.toString(), args.toArray(new String[0]));
            return MediaItemRows.readAll(cursor);
        } finally {
            CloseUtils.close(cursor);
        }
    }
}
