/*
 * Remembers, per Context, whether English was in effect when its locale was last set up. Entries
 * are keyed by the context's hashCode, a null context is ignored, and an unknown one reads as
 * false.
 */
package app.locale;

import android.content.Context;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.lb.library.Logger;

public class ContextLocaleStore {
    private final SparseBooleanArray useEnglishStates = new SparseBooleanArray();

    public boolean isUseEnglish(Context context) {
        if (context != null) {
            // Contexts with equal hash codes share one entry.
            return useEnglishStates.get(context.hashCode(), false);
        }
        return false;
    }

    /**
     * Must be called when a context ends, or its entry stays in the array.
     */
    public void removeState(Context context) {
        if (context != null) {
            useEnglishStates.delete(context.hashCode());
        }
    }

    public void setUseEnglish(Context context, boolean useEnglish) {
        if (context != null) {
            if (Logger.DEBUG) {
                Log.i("ContextState", "setUseEnglishState:" + context.getClass().getName() + " useEnglish:" + useEnglish);
            }
            useEnglishStates.put(context.hashCode(), useEnglish);
        }
    }
}
