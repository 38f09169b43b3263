package app.music.util;

import android.os.Environment;

public class StoragePaths {

	/**
	 * Read once when the class loads, so every path below is fixed from then on.
	 */
	public final static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * Each path ends with "/" so a file name can be appended directly.
	 */
	public final static String lyricsPath = rootPath + "/MusicPlayer/lyrics/";

	public final static String imagesPath = rootPath + "/MusicPlayer/images/";

	public final static String backupPath = rootPath + "/MusicEqualizer/backups/";

	public final static String musicPath = rootPath + "/MusicPlayer/musics/";

	public final static String skinPath = rootPath + "/MusicPlayer/skin/";
}
