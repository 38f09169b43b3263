package app.database.get;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.DbTask;

import com.lb.library.CloseUtils;
import com.prisario.mediaplayer.equalizer.Effect;

import java.util.ArrayList;
import java.util.List;

/**
 * Every equalizer row in id order: the custom curve (id 1) first, then the presets, then the
 * user's saved effects.
 */
public class GetEffectsTask implements DbTask<List<Effect>> {

    @Override
    public boolean isTransactional() {
        return false;
    }

    @Override
    public List<Effect> run(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from equalizer order by _id", null);
            List<Effect> effects = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                effects.add(GetEffectTask.readEffect(cursor));
            }
            return effects;
        } finally {
            CloseUtils.close(cursor);
        }
    }
}
