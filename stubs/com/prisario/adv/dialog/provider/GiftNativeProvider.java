// Stand-in for the ad SDK's GiftNativeProvider: the app wall has no gifts, so it makes no view.
package com.prisario.adv.dialog.provider;

import android.app.Activity;
import android.view.View;

import com.prisario.appwall.GiftEntity;

public class GiftNativeProvider implements NativeAdProvider {

    public GiftNativeProvider(Activity activity, GiftEntity gift) {
    }

    @Override
    public View createView(boolean landscape) {
        return null;
    }
}
