// Stand-in for the ad SDK's AdConfig: the settings it takes have no effect, since the stand-in AdManager loads no ad.
package com.prisario.adv;

import com.prisario.adv.callback.AdActivityFilter;
import com.prisario.appwall.callback.AppWallActivityFilter;

public class AdConfig {

    public void setAdTypeEnabled(int adType, boolean enabled) {
    }

    public void setAdFilter(AdActivityFilter filter) {
    }

    public void setAppWallFilter(AppWallActivityFilter filter) {
    }
}
