// Stand-in for the ad SDK's AdManager: no ad is ever loaded, ready or shown, so every "show" runs the caller's
// listener at once and the app goes on.
package com.prisario.adv;

import android.app.Activity;
import android.content.Context;

import com.prisario.adv.request.AdInterstitialParams;
import com.prisario.adv.request.AdShowParams;

public class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, AdConfig config) {
    }

    public void setAdUnitIds(String... unitIds) {
    }

    public void enableTestAds() {
    }

    public void loadInterstitial(Context context) {
    }

    public void resume(Context context) {
    }

    public void pause(Context context) {
    }

    /** Nothing is ever on screen. */
    public boolean isShowing() {
        return false;
    }

    public boolean isAdReady(String unitId) {
        return false;
    }

    /** The ad a pending flag would show on the next visit never exists. */
    public void setPending(boolean pending) {
    }

    public void setHideEnterAd(boolean hide) {
    }

    public void showSplash(Activity activity, AdShowParams params) {
        run(params.getCallback());
    }

    public void showAd(Activity activity, AdShowParams params) {
        if (params != null) {
            run(params.getCallback());
        }
    }

    public void showInterstitial(String unitId, AdInterstitialParams params) {
        run(params.getListener());
    }

    private static void run(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }
}
