/*
 * Resets one column for every mediatbl row of a scope, or empties a playlist's links, depending on
 * the set's key. Key -2 sets play_time to -1 and key -11 sets count to 0, each for rows whose type
 * equals the scope. Positive keys, -9 and -12 delete playlist_map rows with p_id equal to the key.
 * Any other key changes nothing but still returns true.
 */
package app.database.insert;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.database.DbTask;

import com.prisario.mediaplayer.entity.MediaSet;

public class ClearMediaSetTask implements DbTask<Boolean> {
	private MediaSet mediaSet;

	public ClearMediaSetTask(MediaSet mediaSet) {
		this.mediaSet = mediaSet;
	}

	@Override
	public boolean isTransactional() {
		return false;
	}

	@Override
	public Boolean run(SQLiteDatabase db) {
		ContentValues values;
		if (mediaSet.getKey() == -2) {
			values = new ContentValues();
			values.put("play_time", -1);
			db.update("mediatbl", values, "type=" + mediaSet.getScope(), null);
		} else if (mediaSet.getKey() == -11) {
			values = new ContentValues();
			values.put("count", 0);
			db.update("mediatbl", values, "type=" + mediaSet.getScope(), null);
		} else if (mediaSet.getKey() > 0 || mediaSet.getKey() == -9 || mediaSet.getKey() == -12) {
			db.delete("playlist_map", "p_id = ?", new String[]{String.valueOf(mediaSet.getKey())});
		}
		return true;
	}
}
