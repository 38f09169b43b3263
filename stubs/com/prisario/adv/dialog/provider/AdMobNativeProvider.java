// Stand-in for the ad SDK's AdMobNativeProvider: no native ad is ever loaded, so it makes no view.
package com.prisario.adv.dialog.provider;

import android.app.Activity;
import android.view.View;

public class AdMobNativeProvider implements NativeAdProvider {

    public AdMobNativeProvider(Activity activity) {
    }

    @Override
    public View createView(boolean landscape) {
        return null;
    }
}
