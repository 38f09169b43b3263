/*
 * Fixed folder paths under external storage, plus a test that tells video file names by their
 * extension.
 */
package app.music.util;

import android.os.Environment;

public class StoragePaths {

	/**
	 * Read once when the class loads; every path below is built from it.
	 */
	public final static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

	public final static String lyricsPath = rootPath + "/MusicPlayer/lyrics/";

	public final static String imagesPath = rootPath + "/MusicPlayer/images/";

	/**
	 * Backups go under MusicEqualizer rather than MusicPlayer.
	 */
	public final static String backupPath = rootPath + "/MusicEqualizer/backups/";

	public final static String musicPath = rootPath + "/MusicPlayer/musics/";

	public final static String skinPath = rootPath + "/MusicPlayer/skin/";

	public final static String downloadPath = rootPath + "/MusicPlayer/download/";

	/**
	 * The folder downloaded files (album art, skins) are cached in, ending with "/".
	 */
	public static String getDownloadPath() {
		return downloadPath;
	}

	/**
	 * Whether the path names a video file, judged by its extension (for example "a/b.MP4").
	 */
	public static boolean isVideoPath(String path) {
		int dot = path.lastIndexOf('.');
		// A dot before the last slash belongs to a folder name, so "a.b/c" has no extension and
		// gives false.
		if (dot < 0 || dot < path.lastIndexOf('/')) {
			return false;
		}
		// Locale.ROOT keeps the lowercasing the same under every device locale.
		String extension = path.substring(dot + 1).toLowerCase(java.util.Locale.ROOT);
		for (String video : VIDEO_EXTENSIONS) {
			if (video.equals(extension)) {
				return true;
			}
		}
		return false;
	}

	private final static String[] VIDEO_EXTENSIONS = {"mp4", "mkv", "avi", "3gp", "3g2", "mov", "wmv", "flv",
			"webm", "m4v", "mpg", "mpeg", "ts", "m2ts", "mts", "vob", "rm", "rmvb", "asf", "f4v"};
}
