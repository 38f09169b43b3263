/*
 * Builds a Google image-search address for an album and pulls image addresses out of the returned
 * page by regex. The base address is a shared static that setBaseUrl can swap.
 */
package com.prisario.music.model.image;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GoogleImageSearch extends ImageSearchProvider {
    public static final String DEFAULT_BASE_URL = "https://www.google.com/search";

    private static volatile String baseUrl = DEFAULT_BASE_URL;

    /**
     * The search address the queries go to; null gives back the default.
     */
    public static void setBaseUrl(String url) {
        baseUrl = url == null ? DEFAULT_BASE_URL : url;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public String buildSearchUrl(String singerName, String albumName) {
        // The query text is "album <album> <singer>", URI-encoded; e.g. album A and singer B give
        // q=album%20A%20B.
        return String.format("%s?site=imghp&tbm=isch&source=hp&q=%s", baseUrl,
                Uri.encode("album " + albumName + " " + singerName));
    }

    @Override
    public List<String> parseImageUrls(String source) {
        List<String> imgSrcList = new ArrayList<>();
        if (source == null) {
            return imgSrcList;
        }
        Matcher matcher = Pattern.compile("(src=\"http)(.*?)(\")").matcher(source);
        while (matcher.find()) {
            String group = matcher.group();
            // Each match looks like src="http..."; substring(5, length-1) drops src=" and the
            // closing quote. Matches of 20 characters or fewer are skipped.
            if (group != null && group.length() > 20) {
                imgSrcList.add(group.substring(5, group.length() - 1));
            }
        }
        return imgSrcList;
    }
}
