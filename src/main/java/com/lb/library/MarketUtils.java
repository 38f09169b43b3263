package com.lb.library;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an app's page in the app store.
 */
public class MarketUtils {

    private static final String MARKET_PREFIX = "market://details?id=";
    private static final String WEB_PREFIX = "https://play.google.com/store/apps/details?id=";

    /**
     * The store link that opens a market app on packageName's page.
     */
    public static String getMarketUrl(String packageName) {
        return MARKET_PREFIX + packageName;
    }

    /**
     * The store page of packageName as a web link.
     */
    static String getWebUrl(String packageName) {
        return WEB_PREFIX + packageName;
    }

    /**
     * Opens url. When no market app can take a market:// link, the same page opens as a web
     * link instead. Returns false when nothing could open it.
     */
    public static boolean openMarket(Context context, String url) {
        if (startView(context, url)) {
            return true;
        }
        return url != null && url.startsWith(MARKET_PREFIX)
                && startView(context, WEB_PREFIX + url.substring(MARKET_PREFIX.length()));
    }

    private static boolean startView(Context context, String url) {
        if (context == null || url == null) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Outside an activity, the store needs a task of its own.
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.error("MarketUtils", e);
            return false;
        }
    }
}
