/*
 * Static entry points for equalizer effect records, each running one task through the shared
 * DatabaseManager. Boolean answers turn a null result, which is what a failed task leaves, into
 * false. Effects that are null or have preset id 0 are turned away before any database access.
 * Lookups by id fall back in steps to preset 5 and then to a new custom effect.
 */
package app.database;

import android.text.TextUtils;

import app.database.get.GetEffectOrNullTask;
import app.database.get.GetEffectTask;
import app.database.get.GetEffectsTask;
import app.database.insert.DeleteEffectTask;
import app.database.modify.EqualizerBandsUpdate;
import app.database.modify.EqualizerNameUpdate;
import app.database.query.FindEffectByNameTask;

import com.prisario.mediaplayer.equalizer.Effect;

import java.util.List;

public class EffectDao {

    /**
     * Returns false for a null effect or preset id 0 without a query; otherwise it returns the
     * task's Boolean, or false if the task failed.
     */
    public static boolean containsEffect(Effect effect) {
        DbResult<Boolean> dbResult;
        if (effect == null || effect.getPresetId() == 0) {
            return false;
        }
        dbResult = DatabaseManager.getInstance().execute(new DeleteEffectTask(effect));
        if (dbResult.getValue() != null) {
            return dbResult.getValue();
        }
        return false;
    }

    public static boolean containsEffectWithName(Effect effect) {
        DbResult<Boolean> dbResult;
        if (effect == null || effect.getPresetId() == 0 || TextUtils.isEmpty(effect.getName())) {
            return false;
        }
        dbResult = DatabaseManager.getInstance().execute(new FindEffectByNameTask(effect));
        if (dbResult.getValue() != null) {
            return dbResult.getValue();
        }
        return false;
    }

    public static List<Effect> getAllEffects() {
        return DatabaseManager.getInstance().execute(new GetEffectsTask()).getValue();
    }

    /**
     * Never returns null. For example, if id 12 is missing it queries 5; if 5 is also missing, it
     * returns Effect.createCustom(). A missing 5 is not queried twice.
     */
    public static Effect getEffect(int id) {
        DbResult<Effect> dbResultByValue = DatabaseManager.getInstance().execute(new GetEffectTask(id));
        if (dbResultByValue.getValue() == null && id != 5) {
            dbResultByValue = DatabaseManager.getInstance().execute(new GetEffectTask(5));
        }
        if (dbResultByValue.getValue() == null) {
            dbResultByValue.setValue(Effect.createCustom());
        }
        return dbResultByValue.getValue();
    }

    /**
     * Unlike getEffect, a miss goes straight to getEffect(5), which may in turn yield a custom
     * effect.
     */
    public static Effect getEffectOrDefault(int presetId) {
        DbResult<Effect> dbResultByValue = DatabaseManager.getInstance().execute(new GetEffectOrNullTask(presetId));
        if (dbResultByValue.getValue() == null) {
            return getEffect(5);
        }
        return dbResultByValue.getValue();
    }

    /**
     * Preset id 0 is never written; the task's result is discarded.
     */
    public static void updateEffect(Effect effect) {
        if (effect == null || effect.getPresetId() == 0) {
            return;
        }
        DatabaseManager.getInstance().execute(new EqualizerBandsUpdate(effect));
    }

    /**
     * Needs a non-empty name as well as a non-zero preset id; otherwise it returns false without
     * touching the database.
     */
    public static boolean containsEffectNamed(Effect effect) {
        DbResult<Boolean> dbResult;
        if (effect == null || effect.getPresetId() == 0 || TextUtils.isEmpty(effect.getName())) {
            return false;
        }
        dbResult = DatabaseManager.getInstance().execute(new EqualizerNameUpdate(effect));
        if (dbResult.getValue() != null) {
            return dbResult.getValue();
        }
        return false;
    }

}
