package app.database.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.DbTask;

import com.lb.library.CloseUtils;
import com.prisario.mediaplayer.equalizer.Effect;

/**
 * Whether another equalizer row (an id other than the effect's own) already has the effect's
 * name, so a rename to it would give two effects one name.
 */
public class FindEffectByNameTask implements DbTask<Boolean> {

    private final Effect effect;

    public FindEffectByNameTask(Effect effect) {
        this.effect = effect;
    }

    @Override
    public boolean isTransactional() {
        return false;
    }

    @Override
    public Boolean run(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select 1 from equalizer where name = ? and _id <> ? limit 1",
                    new String[]{effect.getName(), String.valueOf(effect.getPresetId())});
            return cursor.moveToFirst();
        } finally {
            CloseUtils.close(cursor);
        }
    }
}
