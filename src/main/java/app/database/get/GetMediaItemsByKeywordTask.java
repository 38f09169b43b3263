package app.database.get;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.DbTask;
import app.database.MediaItemRows;

import com.lb.library.CloseUtils;
import com.prisario.mediaplayer.entity.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The shown items of a type that lie in a folder or below it: the keyword is a folder path (a
 * folder rename moves them all). "/a/b" matches "/a/b/x.mp4" and "/a/b/c/y.mp4", not
 * "/a/bc/z.mp4". A negative type matches every type.
 */
public class GetMediaItemsByKeywordTask implements DbTask<List<MediaItem>> {

    private final int type;
    private final String keyword;

    public GetMediaItemsByKeywordTask(int type, String keyword) {
        this.type = type;
        this.keyword = keyword;
    }

    @Override
    public boolean isTransactional() {
        return false;
    }

    @Override
    public List<MediaItem> run(SQLiteDatabase db) {
        if (keyword == null || keyword.isEmpty()) {
            return new ArrayList<>(0);
        }
        String folder = keyword.endsWith("/") && keyword.length() > 1 ? keyword.substring(0, keyword.length() - 1) : keyword;
        String prefix = folder.endsWith("/") ? folder : folder + "/";
        // LIKE wildcards in the path are escaped, since '_' is common in file names.
        String pattern = prefix.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
        List<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder(MediaItemRows.SELECT)
                .append(" where ").append(MediaItemRows.VISIBLE)
                .append(" and (m.folder_path = ? or m.path like ? escape '\\')");
        args.add(folder);
        args.add(pattern);
        if (type >= 0) {
            sql.append(" and m.type = ?");
            args.add(String.valueOf(type));
        }
        sql.append(" order by m.path");
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql.toString(), args.toArray(new String[0]));
            return MediaItemRows.readAll(cursor);
        } finally {
            CloseUtils.close(cursor);
        }
    }
}
