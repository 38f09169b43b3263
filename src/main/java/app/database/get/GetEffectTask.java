package app.database.get;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.DbTask;

import com.lb.library.CloseUtils;
import com.prisario.mediaplayer.equalizer.Effect;

/**
 * Reads the equalizer row whose _id is the given preset id, or null when there is none.
 */
public class GetEffectTask implements DbTask<Effect> {

    private final int id;

    public GetEffectTask(int id) {
        this.id = id;
    }

    @Override
    public boolean isTransactional() {
        return false;
    }

    @Override
    public Effect run(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from equalizer where _id = ?", new String[]{String.valueOf(id)});
            return cursor.moveToFirst() ? readEffect(cursor) : null;
        } finally {
            CloseUtils.close(cursor);
        }
    }

    /**
     * Reads the current equalizer row: _id is the preset id, b1 .. b5 the five band levels.
     */
    static Effect readEffect(Cursor cursor) {
        Effect effect = new Effect();
        effect.setPresetId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        effect.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        for (int band = 0; band < 5; band++) {
            effect.setBand(band, cursor.getInt(cursor.getColumnIndexOrThrow("b" + (band + 1))));
        }
        return effect;
    }
}
