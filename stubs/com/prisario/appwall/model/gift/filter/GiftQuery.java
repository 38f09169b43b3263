// Stand-in for the app-wall SDK's GiftQuery: what AppWallManager.GiftManager.findGift looks for (it finds nothing).
package com.prisario.appwall.model.gift.filter;

public class GiftQuery {

    public GiftQuery(boolean value) {
    }
}
