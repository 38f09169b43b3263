// Stand-in for the ad SDK's FeatureInterstitialParams: the interstitial asked for on opening a feature; the count
// of openings between two ads is not kept, since no ad is shown.
package com.prisario.adv.request;

import android.app.Activity;

public class FeatureInterstitialParams extends AdInterstitialParams {

    public FeatureInterstitialParams(Activity activity, String group, String slot) {
        super(activity);
    }

    @Override
    public FeatureInterstitialParams setListener(Runnable listener) {
        super.setListener(listener);
        return this;
    }

    public void setCount(int count) {
    }
}
