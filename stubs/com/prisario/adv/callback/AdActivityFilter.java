// Stand-in for the ad SDK's AdActivityFilter: tells which activities may show ads.
package com.prisario.adv.callback;

import android.app.Activity;

public interface AdActivityFilter {

    boolean accept(Activity activity);
}
