// Stand-in for the ad SDK's NativeAdProvider: makes the view of a native ad dialog.
package com.prisario.adv.dialog.provider;

import android.view.View;

public interface NativeAdProvider {

    /** Null when there is nothing to show. */
    View createView(boolean landscape);
}
