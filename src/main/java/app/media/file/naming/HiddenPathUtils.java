package app.media.file.naming;

import java.io.File;

/**
 * Paths of videos moved into the private folder: a hidden file (its name starts with a dot) in
 * the same folder, which the media scanner leaves out, and back.
 */
public class HiddenPathUtils {

    private HiddenPathUtils() {
    }

    /**
     * "/a/b.mp4" gives "/a/.b.mp4"; an already hidden path is returned as it is.
     */
    public static String getHiddenPath(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        String name = file.getName();
        if (name.startsWith(".")) {
            return path;
        }
        File parent = file.getParentFile();
        return parent == null ? "." + name : new File(parent, "." + name).getPath();
    }

    /**
     * "/a/.b.mp4" gives "/a/b.mp4"; a path that is not hidden is returned as it is.
     */
    public static String getUnhiddenPath(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        String name = file.getName();
        if (!name.startsWith(".") || name.length() == 1) {
            return path;
        }
        File parent = file.getParentFile();
        return parent == null ? name.substring(1) : new File(parent, name.substring(1)).getPath();
    }
}
