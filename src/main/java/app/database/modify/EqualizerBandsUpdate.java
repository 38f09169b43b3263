/*
 * Writes the five band levels of one equalizer preset into its equalizer row as a
 * non-transactional task, and returns true only when a row was changed.
 */
package app.database.modify;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.database.DbTask;

import com.prisario.mediaplayer.equalizer.Effect;

public class EqualizerBandsUpdate implements DbTask<Boolean> {

    private Effect effect;

    public EqualizerBandsUpdate(Effect effect) {
        this.effect = effect;
    }

    @Override
    public boolean isTransactional() {
        return false;
    }

    @Override
    public Boolean run(SQLiteDatabase db) {
        ContentValues contentValues = new ContentValues();
        // Band indices 0 to 4 map to columns b1 to b5, so index 2 is stored in b3.
        for (int i = 0; i < 5; i++) {
            contentValues.put("b" + (i + 1), effect.getBand(i));
        }
        // Any exception is turned into false, the same result as matching no row.
        try {
            return db.update("equalizer", contentValues, "_id = " + effect.getPresetId(), null) > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
