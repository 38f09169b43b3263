// Stand-in for the app-wall SDK's PathConverter: turns a gift's icon path into one the app's image loader (Glide)
// opens. Gift icons bundled with the app are given relative to its assets; they become /android_asset/ paths, as the
// app does for its bundled skins. Absolute paths, URIs and URLs pass unchanged, and null stays null.
package com.prisario.appwall.util;

public class PathConverter {

    public static String convert(String path) {
        if (path == null || path.isEmpty() || path.startsWith("/") || path.contains("://")) {
            return path;
        }
        return "/android_asset/" + path;
    }
}
