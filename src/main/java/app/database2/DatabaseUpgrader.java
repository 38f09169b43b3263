/*
 * Supplies, by type index, the CREATE statements for the music, playlist, music-playlist link and
 * five-band effect tables, and migrates older databases. upgrade first hands versions below 27 to
 * PreviousDatabaseUpgrader. Then, for versions up to 27, it adds a preset flag to effect, rewrites
 * the built-in five-band rows, creates effect_ten and fills it with ten-band presets. The ALTER
 * must come before the updates that set preset, and effect_ten must exist before insertPresets
 * runs.
 */
package app.database2;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;

import app.audio.effects.EqualizerPresets;

public class DatabaseUpgrader extends DatabaseVersion {
    /**
     * Inserts one effect_ten row per entry of EqualizerPresets.getPresetValues(). Index 0 is a
     * string resource id for the name, indexes 1 to 10 become bands b1 to b10, and each row is
     * flagged preset = 1, so every entry needs at least 11 values. The ContentValues is cleared
     * and reused for each row.
     */
    void insertPresets(Context context, SQLiteDatabase database) {
        int[][] presets = EqualizerPresets.getPresetValues();
        ContentValues contentValues = new ContentValues();
        Resources resources = context.getResources();
        for (int[] presetValues : presets) {
            contentValues.clear();
            contentValues.put("name", resources.getString(presetValues[0]));
            contentValues.put("b1", Integer.valueOf(presetValues[1]));
            contentValues.put("b2", Integer.valueOf(presetValues[2]));
            contentValues.put("b3", Integer.valueOf(presetValues[3]));
            contentValues.put("b4", Integer.valueOf(presetValues[4]));
            contentValues.put("b5", Integer.valueOf(presetValues[5]));
            contentValues.put("b6", Integer.valueOf(presetValues[6]));
            contentValues.put("b7", Integer.valueOf(presetValues[7]));
            contentValues.put("b8", Integer.valueOf(presetValues[8]));
            contentValues.put("b9", Integer.valueOf(presetValues[9]));
            contentValues.put("b10", Integer.valueOf(presetValues[10]));
            contentValues.put("preset", 1);
            database.insert("effect_ten", null, contentValues);
        }
    }

    @Override
    public void upgrade(Context context, SQLiteDatabase database, int oldVersion) {
        if (oldVersion < 27) {
            new PreviousDatabaseUpgrader().upgrade(context, database, oldVersion);
        }
        // Runs for 27 and, after the older steps above, for any lower version, so a database below
        // 27 gets both.
        if (oldVersion <= 27) {
            database.execSQL("ALTER TABLE effect ADD preset INTEGER DEFAULT 0");
            int[][] presetValues = EqualizerPresets.getDefaultPresetValues();
            String[] args = new String[6];
            // Rows _id 2 to 23 take default preset entries 1 to 22 (id - 1). Only values 1 to 5
            // are used, and args[5] carries the id for the WHERE clause. For example, _id 2 reads
            // presetValues[1][1..5] into b1..b5.
            for (int id = 2; id <= 23; id++) {
                int[] row = presetValues[id - 1];
                args[0] = String.valueOf(row[1]);
                args[1] = String.valueOf(row[2]);
                args[2] = String.valueOf(row[3]);
                args[3] = String.valueOf(row[4]);
                args[4] = String.valueOf(row[5]);
                args[5] = String.valueOf(id);
                database.execSQL("UPDATE effect SET preset = 1, b1 = ?, b2 = ?, b3 = ?, b4 = ?, b5= ? WHERE _id = ?", args);
            }
            // _id 1 keeps its band values and is only flagged as a preset.
            database.execSQL("UPDATE effect SET preset = 1 WHERE _id = 1");
            database.execSQL(createEffectTenTableSql());
            insertPresets(context, database);
        }
    }

    @Override
    public String getCreateSql(int type) {
        if (type == 0) {
            return createMusicTableSql();
        }
        else if (type == 1) {
            return createPlaylistTableSql();
        }
        else if (type == 2) {
            return createMusicPlaylistTableSql();
        }
        else if (type != 3) {
            return null;
        }
        else {
            return createEffectTableSql();
        }
    }

    public String createEffectTableSql() {
        return "create table if not exists " + "effect" + " (" + "_id integer primary key autoincrement," + "name varchar(10) not null," + "b1 integer not null, b2 integer not null, b3 integer not null, b4 integer not null, b5 integer not null, sort integer default 0, preset integer default 0)";
    }

    public String createEffectTenTableSql() {
        return "create table if not exists " + "effect_ten" + " (" + "_id integer primary key autoincrement," + "name varchar(10) not null," + "b1 integer not null default 0, b2 integer not null default 0, b3 integer not null default 0, b4 integer not null default 0, b5 integer not null default 0, b6 integer not null default 0, b7 integer not null default 0, b8 integer not null default 0, b9 integer not null default 0, b10 integer not null default 0, "
                +

                "preset integer default 0, sort integer default 0)";
    }

    public String createMusicPlaylistTableSql() {
        // Link rows reference musictbl and playlist with cascading delete and update.
        return "create table if not exists " + "music_playlist" + " (" + "_id integer primary key autoincrement," + "m_id integer not null," + "p_id integer not null," + "sort integer default 0," + "foreign key(" + "m_id" + ") references " + "musictbl" + "(" + "_id" + ") on delete cascade on update cascade," + "foreign key(" + "p_id" + ") references " + "playlist" + "(" + "_id" + ") on delete cascade on update cascade)";
    }

    /**
     * _id has no autoincrement. genres defaults to the placeholder 'Unknow' that
     * DatabaseSupplement looks for, show defaults to 1 and track to -1.
     */
    public String createMusicTableSql() {
        return "create table if not exists " +

                "musictbl" + "(" + "_id integer primary key ," + "title text not null," + "data text not null," + "size long," + "duration int not null," + "album text," + "album_pic text," + "album_id integer," + "folder_path text," + "date integer,"
                + "year integer," + "artist text," + "artist_pic text, play_time integer default 0," + "genres text default 'Unknow',"
                + "is_ringtone integer default 0,count integer default 0,lrc text, show integer default 1,track integer default -1"
                + ",state_time integer default 0,rate integer default 0,rate_time integer default 0)";
    }

    public String createPlaylistTableSql() {
        return "create table if not exists " + "playlist" + " (" + "_id integer primary key autoincrement," + "name text not null, sort integer default 0" + ", setup_time integer not null)";
    }
}
