package app.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The music database's schema at one version: how to create its tables and how to bring an older
 * database up to it.
 */
public abstract class DatabaseVersion {

    public abstract void upgrade(Context context, SQLiteDatabase database, int oldVersion);

    /**
     * The CREATE statement of table type 0 music, 1 playlist, 2 music_playlist, 3 effect; null
     * for any other type.
     */
    public abstract String getCreateSql(int type);
}
