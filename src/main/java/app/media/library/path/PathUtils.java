package app.media.library.path;

/**
 * Path helpers of the media library.
 */
public class PathUtils {

    private PathUtils() {
    }

    /**
     * The path with its leading folder src replaced by dest ("/a/x/f.mp4", "/a/x", "/a/y" gives
     * "/a/y/f.mp4"); a path outside src is returned as it is.
     */
    public static String replaceParent(String path, String src, String dest) {
        if (path == null || src == null || dest == null) {
            return path;
        }
        String folder = src.endsWith("/") ? src.substring(0, src.length() - 1) : src;
        if (path.equals(folder)) {
            return dest;
        }
        if (path.startsWith(folder + "/")) {
            String target = dest.endsWith("/") ? dest.substring(0, dest.length() - 1) : dest;
            return target + path.substring(folder.length());
        }
        return path;
    }
}
