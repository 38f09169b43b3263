/*
 * Keeps three in-memory tables: song rows, playlist rows and the audio ids of each playlist,
 * filled by the test through addSong, addPlaylist and removeSong. query serves these through a
 * MatrixCursor whose columns are the caller's projection. Each row is a map keyed by column name,
 * so a projected column a row lacks comes back as null. register must run before the code under
 * test queries, so that the provider answers the authority.
 */
package app.music.sync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * The device's media store for tests: registered for the `media` authority, it answers the audio
 * query with the songs added here and every other query with no rows.
 */
public class FakeMediaStore extends ContentProvider {

    /**
     * One map per song, keyed by media store column names; list order is the order of the cursor
     * rows.
     */
    private final List<Map<String, Object>> songs = new ArrayList<>();
    private final List<Map<String, Object>> playlists = new ArrayList<>();
    /**
     * Keyed by playlist id, in the caller's order; ids need not match any song (a test passes 99).
     * Adding the same playlist id twice replaces its members but leaves two playlist rows.
     */
    private final Map<Long, int[]> playlistMembers = new HashMap<>();

    public static FakeMediaStore register() {
        return Robolectric.buildContentProvider(FakeMediaStore.class).create("media").get();
    }

    public void addSong(int id, File file, String title, String album, String artist, int durationMs,
                        long dateModifiedSeconds) {
        Map<String, Object> row = new HashMap<>();
        row.put("_id", id);
        row.put("title", title);
        row.put("_data", file.getAbsolutePath());
        row.put("_size", 4_000_000L);
        row.put("duration", durationMs);
        row.put("album", album);
        // Derived from the album name, masked to the low 16 bits (0 to 65535), so songs of one
        // album share an id: both "First Album" songs get the same value.
        row.put("album_id", (long) album.hashCode() & 0xffff);
        row.put("artist", artist);
        row.put("date_modified", dateModifiedSeconds);
        row.put("year", 2020);
        row.put("is_ringtone", 0);
        row.put("is_music", 1);
        row.put("track", 1);
        row.put("bitrate", 320_000);
        songs.add(row);
        // Aligns the file's timestamp in milliseconds with date_modified in seconds: 3600 s
        // becomes 3,600,000 ms.
        file.setLastModified(dateModifiedSeconds * 1000);
    }

    public void addPlaylist(long id, String name, long dateAddedSeconds, int... audioIds) {
        Map<String, Object> row = new HashMap<>();
        row.put("_id", id);
        row.put("name", name);
        row.put("date_added", dateAddedSeconds);
        playlists.add(row);
        playlistMembers.put(id, audioIds);
    }

    public void removeSong(int id) {
        for (Iterator<Map<String, Object>> it = songs.iterator(); it.hasNext(); ) {
            // The stored id is a boxed Integer and equals boxes the int argument to Integer, so
            // they compare equal; every row with that id goes, and playlists are not touched.
            if (it.next().get("_id").equals(id)) {
                it.remove();
            }
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // With no projection the cursor has only the _id column.
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[]{"_id"});
        if (MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
            addRows(cursor, songs);
        } else if (MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI.equals(uri)) {
            addRows(cursor, playlists);
        } else {
            for (Map.Entry<Long, int[]> members : playlistMembers.entrySet()) {
                // Each stored playlist's members URI is rebuilt and compared. With no match the
                // cursor is empty. Member rows carry one value, and MatrixCursor.addRow rejects a
                // row whose length differs from the column count, so member queries must project
                // exactly one column.
                if (MediaStore.Audio.Playlists.Members.getContentUri("external", members.getKey()).equals(uri)) {
                    for (int audioId : members.getValue()) {
                        cursor.addRow(new Object[]{audioId});
                    }
                }
            }
        }
        return cursor;
    }

    private static void addRows(MatrixCursor cursor, List<Map<String, Object>> rows) {
        for (Map<String, Object> row : rows) {
            // A projected column missing from the row map yields null, e.g. "year" on a playlist
            // row.
            Object[] values = new Object[cursor.getColumnCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.get(cursor.getColumnName(i));
            }
            cursor.addRow(values);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Writes are not recorded; getType, insert, delete and update return null or zero.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
