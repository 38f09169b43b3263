package app.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.audio.effects.EqualizerPresets;

import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * Opens the music library's database, creating its tables the first time and upgrading an older
 * one. Version 28 is what {@link DatabaseUpgrader} leads to; version 29 adds the bit rate and
 * sample rate of songs and the hidden folder and set picture tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String NAME = "music_player.db";
    private static final int VERSION = 29;

    private final Context context;

    public DatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DatabaseUpgrader upgrader = new DatabaseUpgrader();
        for (int type = 0; type <= 3; type++) {
            db.execSQL(upgrader.getCreateSql(type));
        }
        db.execSQL(upgrader.createEffectTenTableSql());
        upgradeTo29(db);

        // Playlist 1 is the favourites.
        ContentValues favourites = new ContentValues();
        favourites.put("_id", 1);
        favourites.put("name", context.getString(R.string.my_favorite));
        favourites.put("setup_time", String.valueOf(System.currentTimeMillis()));
        db.insert("playlist", null, favourites);

        // Effect ids 1 .. 23 are the presets of the five-band table; id 1 is the user's own.
        ContentValues effect = new ContentValues();
        int[][] presets = EqualizerPresets.getDefaultPresetValues();
        for (int i = 0; i < presets.length; i++) {
            effect.clear();
            effect.put("_id", i + 1);
            effect.put("name", context.getString(presets[i][0]));
            for (int band = 1; band <= 5; band++) {
                effect.put("b" + band, presets[i][band]);
            }
            effect.put("preset", 1);
            db.insert("effect", null, effect);
        }
        upgrader.insertPresets(context, db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion <= 27) {
            new DatabaseUpgrader().upgrade(context, db, oldVersion);
        }
        if (oldVersion < 29) {
            upgradeTo29(db);
        }
    }

    private void upgradeTo29(SQLiteDatabase db) {
        PreviousDatabaseUpgrader.addMissingColumns(db, "musictbl", "(bit_rate integer default -1, sample_rate integer default 0)");
        db.execSQL("create table if not exists hide_folder (_id integer primary key autoincrement, folder_path text unique)");
        db.execSQL("create table if not exists album_picture (_id integer primary key autoincrement, s_id integer, s_name text, s_pic text)");
    }
}
