package app.config;

import android.os.Environment;

import app.music.util.StoragePaths;

/**
 * Where lyric and subtitle files live: songs' lyrics in the music player's lyrics folder, and
 * videos' subtitles (the downloaded ones are saved there) in the video player's subtitle folder.
 */
public final class LyricPaths {

    /**
     * The folder of the songs' .lrc files, ending with "/".
     */
    public static final String MUSIC_LYRIC_DIR = StoragePaths.lyricsPath;

    /**
     * The folder of the videos' subtitle files, ending with "/".
     */
    public static final String VIDEO_SUBTITLE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoPlayer/Subtitle/";

    private LyricPaths() {
    }
}
