package app.music.backup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lb.library.CloseUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One playlist backup file: a small SQLite database holding each playlist's name and cover picture
 * and, in order, the paths of its songs. {@link PlaylistBackup} writes it and merges it back.
 */
class BackupDatabase extends SQLiteOpenHelper {

    private static final int VERSION = 1;

    BackupDatabase(Context context, String name) {
        super(context, name, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists playlist ([_id] integer primary key autoincrement, [name] text not null, [album_picture] text)");
        db.execSQL("create table if not exists playlist_music ([_id] integer primary key autoincrement, [p_name] text not null, [path] text not null)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Writes the playlists and their songs in one transaction; null song paths (the row of an
     * empty playlist) are left out. False when anything fails.
     */
    boolean save(List<PlaylistBackup.BackupData> playlists) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            for (PlaylistBackup.BackupData data : playlists) {
                ContentValues values = new ContentValues();
                values.put("name", data.name);
                values.put("album_picture", data.albumPicture);
                db.insertOrThrow("playlist", null, values);
                for (String path : data.musicPaths) {
                    if (path == null) {
                        continue;
                    }
                    ContentValues music = new ContentValues();
                    music.put("p_name", data.name);
                    music.put("path", path);
                    db.insertOrThrow("playlist_music", null, music);
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (db != null) {
                CloseUtils.endTransaction(db);
            }
            close();
        }
    }

    /**
     * The backed-up playlists with their names and cover pictures, without songs.
     */
    List<PlaylistBackup.BackupData> loadPlaylists() {
        List<PlaylistBackup.BackupData> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("select [name], [album_picture] from playlist order by [_id]", null);
            while (cursor.moveToNext()) {
                PlaylistBackup.BackupData data = new PlaylistBackup.BackupData();
                data.name = cursor.getString(0);
                data.albumPicture = cursor.getString(1);
                list.add(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtils.close(cursor);
            close();
        }
        return list;
    }

    /**
     * The backed-up playlists by name, each with its song paths in their saved order.
     */
    List<PlaylistBackup.BackupData> loadPlaylistMusics() {
        List<PlaylistBackup.BackupData> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("select [p_name], [path] from playlist_music order by [p_name], [_id]", null);
            PlaylistBackup.BackupData data = null;
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                if (data == null || !name.equals(data.name)) {
                    data = new PlaylistBackup.BackupData();
                    data.name = name;
                    list.add(data);
                }
                data.musicPaths.add(cursor.getString(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtils.close(cursor);
            close();
        }
        return list;
    }
}
