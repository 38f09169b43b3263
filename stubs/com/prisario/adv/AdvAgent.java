// Stand-in for the ad SDK's AdvAgent: there are no ads to preload.
package com.prisario.adv;

import android.content.Context;

public class AdvAgent {

    private static final AdvAgent INSTANCE = new AdvAgent();

    public static AdvAgent getInstance() {
        return INSTANCE;
    }

    public void preload(Context context, boolean force) {
    }
}
