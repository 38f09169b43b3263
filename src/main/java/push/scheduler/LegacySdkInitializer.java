/*
 * Cancels a scheduled alarm by building a PendingIntent that matches the one it targets:
 * DaemonServiceFirst, action ACTION_NOTIFICATION, request code 0. It then passes that
 * PendingIntent to AlarmManager.cancel.
 */
package push.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.prisario.push.service.DaemonServiceFirst;

public class LegacySdkInitializer implements TaskCanceller {

    private PendingIntent buildPendingIntent(Context context) {
        Intent i = new Intent(context, DaemonServiceFirst.class);
        i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        i.setAction("ACTION_NOTIFICATION");
        // AlarmManager only cancels an alarm whose PendingIntent matches this one by component,
        // action and request code, so these values must stay in step with the code that sets the
        // alarm.
        return PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void cancel(Context context) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(buildPendingIntent(context));
    }
}
