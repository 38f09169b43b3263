/*
 * Saves lyric data for one mediatbl row in one of two modes: new lyric text, which also resets the
 * saved position and offset to zero, or just a new position and offset that leaves the text alone.
 */
package app.database.modify;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.database.DbTask;

public class LyricsUpdate implements DbTask<Boolean> {

    private int id;
    private String lrc;
    private int position;
    private int offset;
    /**
     * Decides whether run writes the lrc column; only the text constructor sets it.
     */
    private boolean hasLrc;

    public LyricsUpdate(int id, String lrc) {
        this.id = id;
        this.lrc = lrc;
        position = 0;
        offset = 0;
        hasLrc = true;
    }

    public LyricsUpdate(int id, int offset, int position) {
        this.id = id;
        this.offset = offset;
        this.position = position;
        hasLrc = false;
    }

    @Override
    public boolean isTransactional() {
        return false;
    }

    @Override
    public Boolean run(SQLiteDatabase db) {
        ContentValues contentValues = new ContentValues();
        // Without this check the position-only form would write a null lrc over the stored lyrics.
        if (hasLrc) {
            contentValues.put("lrc", lrc);
        }
        contentValues.put("lrc_position", position);
        contentValues.put("lrc_offset", offset);
        // Exceptions are not caught here, unlike the equalizer updates.
        return db.update("mediatbl", contentValues, "_id = ?", new String[]{String.valueOf(id)}) > 0;
    }
}
