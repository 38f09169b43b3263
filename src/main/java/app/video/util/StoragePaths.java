/*
 * Holds the CUT_DIR folder under DCIM on external storage, computed once when the class loads.
 */
package app.video.util;

import android.os.Environment;

public class StoragePaths {
    public static final String CUT_DIR;

    static {
        String cacheDir = Environment.getExternalStorageDirectory() + "/VideoPlayerCache";
        CUT_DIR = Environment.getExternalStorageDirectory() + "/DCIM/VideoPlayerCut";
    }
}
