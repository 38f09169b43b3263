// Stand-in for the app-wall SDK's GiftFilter: picks one gift out of a list, or null.
package com.prisario.appwall.gift.filter;

import java.util.List;

public interface GiftFilter<T> {

    T select(List<T> gifts);
}
