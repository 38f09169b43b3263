/*
 * Shared contract for the scheduler cancellers: given a Context, stop their scheduled work.
 */
package push.scheduler;

import android.content.Context;

public interface TaskCanceller {
    void cancel(Context context);
}
