package app.database.get;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.DbTask;
import app.database.MediaItemRows;

import com.lb.library.CloseUtils;
import com.prisario.mediaplayer.entity.MediaSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The sets of one kind among the shown items of a media type (a negative type matches every
 * type). Kind -6 gives one set per folder: key -6, name the folder path, the number of items,
 * date the newest file date, the scope the media type and the cover the folder's picture in
 * album_picture, if one was chosen. Other kinds give an empty list.
 */
public class GetMediaSetsTask implements DbTask<List<MediaSet>> {

    private final int mediaType;
    private final int setId;

    public GetMediaSetsTask(int mediaType, int setId) {
        this.mediaType = mediaType;
        this.setId = setId;
    }

    @Override
    public boolean isTransactional() {
        return false;
    }

    @Override
    public List<MediaSet> run(SQLiteDatabase db) {
        List<MediaSet> sets = new ArrayList<>();
        if (setId != -6) {
            return sets;
        }
        List<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("select m.folder_path, count(*), max(m.date),")
                .append(" (select p.s_pic from album_picture p where p.s_id = -6 and p.s_name = m.folder_path order by p._id desc limit 1)")
                .append(" from mediatbl m where ").append(MediaItemRows.VISIBLE).append(" and m.folder_path is not null");
        if (mediaType >= 0) {
            sql.append(" and m.type = ?");
            args.add(String.valueOf(mediaType));
        }
        sql.append(" group by m.folder_path order by m.folder_path collate nocase");
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql.toString(), args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                MediaSet set = new MediaSet(-6, cursor.getString(0), cursor.getInt(1), cursor.getString(3));
                set.setDate(cursor.getLong(2));
                set.setScope(mediaType);
                sets.add(set);
            }
            return sets;
        } finally {
            CloseUtils.close(cursor);
        }
    }
}
