// Stand-in for the ad SDK's ExitInterstitialParams: the interstitial asked for on leaving the app.
package com.prisario.adv.request;

import android.app.Activity;

public class ExitInterstitialParams extends AdInterstitialParams {

    public ExitInterstitialParams(Activity activity) {
        super(activity);
    }

    public void setColor(int color) {
    }
}
