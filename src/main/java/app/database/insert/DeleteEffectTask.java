/*
 * Deletes the equalizer row whose _id is the effect's preset id and returns true only if at least
 * one row was removed.
 */
package app.database.insert;

import android.database.sqlite.SQLiteDatabase;

import app.database.DbTask;

import com.prisario.mediaplayer.equalizer.Effect;

public class DeleteEffectTask implements DbTask<Boolean> {
	private Effect effect;

	public DeleteEffectTask(Effect effect) {
		this.effect = effect;
	}

	@Override
	public boolean isTransactional() {
		return false;
	}

	@Override
	public Boolean run(SQLiteDatabase db) {
		return db.delete("equalizer", "_id = ?", new String[] { String.valueOf(effect.getPresetId()) }) > 0;
	}
}
