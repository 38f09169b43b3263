/*
 * Renames one equalizer preset by writing the effect's name into the row whose _id is the preset
 * id, and returns true only when at least one row was updated.
 */
package app.database.modify;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.database.DbTask;

import com.prisario.mediaplayer.equalizer.Effect;

public class EqualizerNameUpdate implements DbTask<Boolean> {

    private Effect effect;

    public EqualizerNameUpdate(Effect effect) {
        this.effect = effect;
    }


    @Override
    public boolean isTransactional() {
        return false;
    }

    @Override
    public Boolean run(SQLiteDatabase db) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", effect.getName());
        // A failed update returns false rather than throwing, so callers cannot tell an error from
        // a missing preset.
        try {
            return db.update("equalizer", contentValues, "_id = " + effect.getPresetId(), null) > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
