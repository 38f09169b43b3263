package app.database.open;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * Opens the media (video) library's database, a file of its own beside the music library's. It
 * holds the media rows, the playlists with their members, set pictures and the five-band
 * equalizer presets.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

    private static final String NAME = "media_library.db";
    private static final int VERSION = 1;

    /**
     * The five-band presets, one row per equalizer id 1 .. 23: {name, b1 .. b5} in millibels
     * (-1500 .. 1500). Id 1 is the user's own curve; from id 2 on, the order is the one of the
     * equalizer popup's icons. Id 5 (flat) is the fallback EffectDao uses.
     */
    private static final int[][] PRESETS = {
            {R.string.equalizer_effect_user_defined, 0, 0, 0, 0, 0},
            {R.string.equalizer_preset_normal, 300, 0, 0, 0, 300},
            {R.string.equalizer_preset_classical, 500, 300, -200, 400, 400},
            {R.string.equalizer_preset_dance, 600, 0, 200, 400, 100},
            {R.string.equalizer_preset_flat, 0, 0, 0, 0, 0},
            {R.string.equalizer_preset_folk, 300, 0, 0, 200, -100},
            {R.string.equalizer_preset_heavy_metal, 400, 100, 900, 300, 0},
            {R.string.equalizer_preset_hip_hop, 500, 300, 0, 100, 300},
            {R.string.equalizer_preset_jazz, 400, 200, -200, 200, 500},
            {R.string.equalizer_preset_pop, -100, 200, 500, 100, -200},
            {R.string.equalizer_preset_rock, 500, 300, -100, 300, 500},
            {R.string.equalizer_preset_acoustic, 400, 200, 300, 300, 200},
            {R.string.equalizer_preset_bass, 600, 300, 0, 0, 0},
            {R.string.equalizer_preset_treble, 0, 0, 0, 300, 600},
            {R.string.equalizer_preset_vocal, -200, 200, 500, 200, -200},
            {R.string.equalizer_preset_headphone, 400, 200, -100, 200, 400},
            {R.string.equalizer_preset_deep, 500, 300, 100, -200, -400},
            {R.string.equalizer_preset_electronic, 400, 100, 0, 200, 500},
            {R.string.equalizer_preset_latin, 400, 0, -100, 0, 400},
            {R.string.equalizer_preset_loud, 600, 300, 0, 300, 600},
            {R.string.equalizer_preset_lounge, -300, 100, 400, 0, 200},
            {R.string.equalizer_preset_piano, 200, 100, 300, 200, 300},
            {R.string.equalizer_preset_rnb, 500, 600, -100, 200, 400},
    };

    private final Application application;

    public DatabaseOpenHelper(Application application) {
        super(application, NAME, null, VERSION);
        this.application = application;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One row per media file. The column names follow the writing tasks, whose MediaItem
        // fields don't match them (see app.database.MediaItemRows). show: 1 visible, 0 hidden.
        // play_time: 0 never played, -1 cleared from "recently played".
        db.execSQL("create table mediatbl ("
                + "_id integer primary key autoincrement, "
                + "o_id integer default 0, "
                + "type integer not null default 1, "
                + "title text, "
                + "path text not null unique, "
                + "folder_path text, "
                + "size integer default 0, "
                + "duration integer default 0, "
                + "date integer default 0, "
                + "width integer default 0, "
                + "height integer default 0, "
                + "album_id integer default 0, "
                + "album text, "
                + "artist text, "
                + "genres text, "
                + "year integer default 0, "
                + "track integer default 0, "
                + "ringtone integer default 0, "
                + "play_time integer default 0, "
                + "count integer default 0, "
                + "show integer default 1, "
                + "lrc text, "
                + "lrc_position integer default 0, "
                + "lrc_offset integer default 0, "
                + "start_time integer default 0)");
        db.execSQL("create index mediatbl_folder on mediatbl (folder_path)");

        // Playlist 1 is the favourites; user playlists get ids above 1.
        db.execSQL("create table playlist ("
                + "_id integer primary key autoincrement, "
                + "name text not null, "
                + "sort integer default 0, "
                + "date integer default 0)");

        // Members of playlists and of the map-based sets (-9 every video, -12). An item is in a
        // list at most once.
        db.execSQL("create table playlist_map ("
                + "_id integer primary key autoincrement, "
                + "m_id integer not null, "
                + "p_id integer not null, "
                + "sort integer default 0, "
                + "unique (m_id, p_id))");

        // Pictures chosen for sets: s_id is the set kind (-6 folder) or a playlist id, s_name the
        // set's name (the folder path for folders).
        db.execSQL("create table album_picture ("
                + "_id integer primary key autoincrement, "
                + "s_id integer not null, "
                + "s_name text, "
                + "s_pic text)");

        db.execSQL("create table equalizer ("
                + "_id integer primary key autoincrement, "
                + "name text not null, "
                + "b1 integer default 0, "
                + "b2 integer default 0, "
                + "b3 integer default 0, "
                + "b4 integer default 0, "
                + "b5 integer default 0)");

        ContentValues favourites = new ContentValues();
        favourites.put("_id", 1);
        favourites.put("name", application.getString(R.string.my_favorite));
        favourites.put("date", System.currentTimeMillis());
        db.insert("playlist", null, favourites);

        ContentValues effect = new ContentValues();
        for (int i = 0; i < PRESETS.length; i++) {
            effect.clear();
            effect.put("_id", i + 1);
            effect.put("name", application.getString(PRESETS[i][0]));
            for (int band = 1; band <= 5; band++) {
                effect.put("b" + band, PRESETS[i][band]);
            }
            db.insert("equalizer", null, effect);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the first one.
    }
}
