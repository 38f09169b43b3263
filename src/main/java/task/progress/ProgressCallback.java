package task.progress;

import android.content.Context;

/**
 * Receives the progress of a long task that works through several items, to show it (a dialog, a
 * notification): the index of the item being worked on and the progress out of max.
 */
public abstract class ProgressCallback {

    /**
     * Called as the task advances; progress reaches max when the task is done.
     */
    public abstract void onProgress(Context context, int current, int progress, int max);
}
