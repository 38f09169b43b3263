package com.lb.library;

import android.content.Context;

import com.lb.library.storage.StorageHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Path and file helpers. Path names are split on the last '/', and an extension starts at the last
 * '.' of the file name (a leading dot, as in ".hide_video", is part of the name).
 */
public class FileUtils {

    /**
     * True when a file or directory exists at path; false for null.
     */
    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * The last path segment, e.g. "clip.mp4" for "/sdcard/a/clip.mp4"; null for null.
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The file name without its extension, e.g. "clip" for "/sdcard/a/clip.mp4"; null for null.
     */
    public static String getBaseName(String path) {
        String name = getFileName(path);
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The extension of the file name, e.g. ".mp4" with the dot or "mp4" without; "" when there is
     * none or the path is null.
     */
    public static String getExtension(String path, boolean withDot) {
        String name = getFileName(path);
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        if (dot <= 0) {
            return "";
        }
        return withDot ? name.substring(dot) : name.substring(dot + 1);
    }

    /**
     * The path without its last segment and with no trailing '/', e.g. "/sdcard/a" for
     * "/sdcard/a/clip.mp4" ("/" for a file at the root). Null for null or a path with no '/'.
     */
    public static String getParentPath(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        if (slash < 0) {
            return null;
        }
        return slash == 0 ? "/" : path.substring(0, slash);
    }

    /**
     * Deletes a file, or a directory with everything in it. Returns true when nothing is left.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Creates the parent directories of path. With createFile true, a file already at path is
     * deleted and a new empty file is created, so writing starts from nothing; with false an
     * existing file is kept. Returns false on failure.
     */
    public static boolean prepareFile(String path, boolean createFile) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        if (!createFile) {
            return true;
        }
        if (file.isFile() && !file.delete()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            Logger.error("FileUtils", e);
            return false;
        }
    }

    /**
     * The mounted storage roots, primary storage first.
     */
    public static List<String> getStoragePaths(Context context) {
        return StorageHelper.getVolumePaths(context);
    }

    /**
     * The file's length in bytes, capped at Integer.MAX_VALUE; 0 for null or a missing file.
     */
    public static int getFileSize(String path) {
        if (path == null) {
            return 0;
        }
        return (int) Math.min(new File(path).length(), Integer.MAX_VALUE);
    }

    /**
     * Returns path when nothing exists there. Otherwise inserts a number before the extension,
     * counting from 1, until the path is free: numberFormat is a String.format pattern for the
     * number alone, e.g. "_%d" turns "/m/song.mp3" into "/m/song_1.mp3".
     */
    public static String getUniquePath(String path, String numberFormat) {
        if (!exists(path)) {
            return path;
        }
        String extension = getExtension(path, true);
        String stem = path.substring(0, path.length() - extension.length());
        String candidate;
        int number = 1;
        do {
            candidate = stem + String.format(Locale.US, numberFormat, number++) + extension;
        } while (exists(candidate));
        return candidate;
    }
}
