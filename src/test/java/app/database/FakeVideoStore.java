/*
 * Tests call register once and then shape the table with addVideo and removeVideo. Queries and
 * deletes made through the content resolver reach the provider callbacks, which turn the media
 * store URI into a volume filter on the same in-memory table.
 */
package app.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * The device's media store for the video tests: registered for the `media` authority, it keeps
 * the videos added here in an SQLite table, so the video queries' projections and selections are
 * evaluated as a real media store would. Every other query gets no rows.
 */
public class FakeVideoStore extends ContentProvider {

    /**
     * Created in onCreate, which runs inside register, so it exists before any addVideo or query
     * call.
     */
    private SQLiteDatabase db;

    public static FakeVideoStore register() {
        // Returns the created instance so the test can add or remove rows directly.
        return Robolectric.buildContentProvider(FakeVideoStore.class).create("media").get();
    }

    /**
     * A video row for the file, which is written with sizeBytes bytes of content.
     */
    public void addVideo(int id, File file, long sizeBytes, int durationMs, int width, int height) {
        // Sizes the file to exactly sizeBytes bytes, so the length on disk matches the _size
        // column. An I/O error becomes an AssertionError, which fails the test.
        file.getParentFile().mkdirs();
        try (java.io.RandomAccessFile out = new java.io.RandomAccessFile(file, "rw")) {
            out.setLength(sizeBytes);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", file.getName());
        values.put("_data", file.getAbsolutePath());
        values.put("_size", sizeBytes);
        values.put("duration", durationMs);
        values.put("width", width);
        values.put("height", height);
        // Every row added here belongs to the external volume, so only queries on the external
        // content URI can return it.
        values.put("volume", "external");
        db.insert("video", null, values);
    }

    public void removeVideo(int id) {
        db.delete("video", "_id = " + id, null);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so nothing persists between tests.
        db = SQLiteDatabase.create(null);
        db.execSQL("create table video (_id integer primary key, title text, _data text, _size integer,"
                + " duration integer, width integer, height integer, volume text)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any URI other than the two video collection URIs gets an empty cursor with the requested
        // columns, or with _id alone when no projection is given.
        String volume = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.equals(uri) ? "external"
                : MediaStore.Video.Media.INTERNAL_CONTENT_URI.equals(uri) ? "internal" : null;
        if (volume == null) {
            return new MatrixCursor(projection != null ? projection : new String[]{"_id"});
        }
        // The caller's selection is wrapped in parentheses so that its own "or" cannot escape the
        // volume filter. For example, "a or b" becomes "volume = 'external' and (a or b)". The
        // selectionArgs and sortOrder are passed through to SQLite unchanged.
        String where = "volume = '" + volume + "'" + (selection == null ? "" : " and (" + selection + ")");
        return db.query("video", projection, where, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Inserts through the resolver add nothing; only addVideo fills the table.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Handles only single-item URIs below the external collection, such as the collection URI
        // followed by "/5", which deletes row 5. The trailing slash keeps the bare collection URI
        // from matching, so deleting through it returns 0.
        if (uri.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString() + "/")) {
            return db.delete("video", "_id = " + ContentUris.parseId(uri), null);
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
