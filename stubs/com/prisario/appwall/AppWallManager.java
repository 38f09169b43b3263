// Stand-in for the app-wall SDK's AppWallManager: the app wall has no gifts, so every gift asked for is null, every
// count is 0 and there is no wall to open.
package com.prisario.appwall;

import android.content.Context;

import com.prisario.appwall.gift.filter.GiftFilter;
import com.prisario.appwall.model.gift.filter.GiftQuery;

import java.util.Collections;

public class AppWallManager {

    /** Told when the gifts change; with no gifts they never do. */
    public interface GiftListener {

        void refreshGift();
    }

    /** Picks gifts out of the (empty) gift list. */
    public static class GiftManager {

        public GiftEntity findGift(GiftQuery query) {
            return null;
        }

        public GiftEntity selectGift(GiftFilter<GiftEntity> filter) {
            return filter.select(Collections.<GiftEntity>emptyList());
        }
    }

    private static final AppWallManager INSTANCE = new AppWallManager();

    private final GiftManager giftManager = new GiftManager();
    private AppWallParams config = new AppWallParams();

    public static AppWallManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, AppWallParams params) {
        config = params;
    }

    public AppWallParams getConfig() {
        return config;
    }

    public GiftManager getGiftManager() {
        return giftManager;
    }

    public void addListener(GiftListener listener) {
    }

    public void removeListener(GiftListener listener) {
    }

    public GiftEntity getGift() {
        return null;
    }

    public GiftEntity getCurrentGift() {
        return null;
    }

    public int getGiftCount() {
        return 0;
    }

    public int getNewCount() {
        return 0;
    }

    public void markShown(GiftEntity gift) {
    }

    public void recordGift(GiftEntity gift) {
    }

    public void clickGift(GiftEntity gift) {
    }

    public void openGift(GiftEntity gift) {
    }

    public void openGiftWall(Context context) {
    }

    public void showAppWall(Context context) {
    }
}
