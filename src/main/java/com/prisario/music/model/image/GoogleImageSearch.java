package com.prisario.music.model.image;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GoogleImageSearch extends ImageSearchProvider {
    @Override
    public String buildSearchUrl(String singerName, String albumName) {
        // The query is "album <album> <singer>", encoded so spaces and reserved characters survive
        // in q.
        return String.format("https://www.google.com/search?site=imghp&tbm=isch&source=hp&q=%s",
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
            if (group != null && group.length() > 20) {
                imgSrcList.add(group.substring(5, group.length() - 1));
            }
        }
        return imgSrcList;
    }
}
