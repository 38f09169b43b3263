/*
 * Cancels the pending job with id 963852 through the platform JobScheduler service. JobScheduler
 * needs API 21, which is why the method carries the Lollipop TargetApi annotation.
 */
package push.scheduler;

import android.annotation.TargetApi;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Build;

public class Sdk21Initializer implements TaskCanceller {

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void cancel(final Context context) {
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(963852);
    }
}
