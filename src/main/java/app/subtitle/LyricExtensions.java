package app.subtitle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The file name endings of the subtitle files the video player reads, lower case with the dot.
 */
public class LyricExtensions {

    private static final List<String> SUBTITLES = Arrays.asList(".srt", ".ass", ".ssa", ".vtt", ".smi", ".sub");

    /**
     * A new list each call; with withLrc the .lrc lyric ending is added.
     */
    public static List<String> getExtensions(boolean withLrc) {
        List<String> extensions = new ArrayList<>(SUBTITLES);
        if (withLrc) {
            extensions.add(".lrc");
        }
        return extensions;
    }
}
