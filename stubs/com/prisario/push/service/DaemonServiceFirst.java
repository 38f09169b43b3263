// Stand-in for the push SDK's keep-alive service DaemonServiceFirst. The app only names it to cancel an alarm an older
// version set for it (push.scheduler.LegacySdkInitializer); it is not declared in the manifest and never runs.
package com.prisario.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DaemonServiceFirst extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
