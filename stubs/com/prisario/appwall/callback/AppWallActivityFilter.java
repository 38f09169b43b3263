// Stand-in for the app-wall SDK's AppWallActivityFilter: tells which activities may show the app wall.
package com.prisario.appwall.callback;

import android.app.Activity;

public interface AppWallActivityFilter {

    boolean accept(Activity activity);
}
