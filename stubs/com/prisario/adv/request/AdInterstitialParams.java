// Stand-in for the ad SDK's AdInterstitialParams: carries the listener that runs once the interstitial is done.
package com.prisario.adv.request;

import android.app.Activity;

public class AdInterstitialParams {

    private Runnable listener;

    public AdInterstitialParams(Activity activity) {
    }

    public AdInterstitialParams setListener(Runnable listener) {
        this.listener = listener;
        return this;
    }

    public Runnable getListener() {
        return listener;
    }

    public void setCancelable(boolean cancelable) {
    }
}
