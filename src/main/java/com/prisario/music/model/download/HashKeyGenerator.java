package com.prisario.music.model.download;

import app.download.PathResolver;
import app.music.util.StoragePaths;

/**
 * Builds a file path from the download directory and the url's hash code.
 */
public class HashKeyGenerator implements PathResolver {

    @Override
    public String resolve(String url) {
        // The same url always gives the same path, and the hash may be negative.
        return StoragePaths.getDownloadPath() + url.hashCode();
    }
}
