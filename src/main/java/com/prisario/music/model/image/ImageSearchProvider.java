/*
 * Image search contract: build a query address, then extract image addresses from the page.
 */
package com.prisario.music.model.image;

import java.util.List;

public abstract class ImageSearchProvider {
    public abstract String buildSearchUrl(String singerName, String albumName);

    public abstract List<String> parseImageUrls(String source);
}
