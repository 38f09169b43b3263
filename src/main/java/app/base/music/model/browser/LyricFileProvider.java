package app.base.music.model.browser;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * What the lyric browser lists: readable, visible folders (to walk into) and .lrc files.
 */
public class LyricFileProvider implements FileFilter {

    @Override
    public boolean accept(File file) {
        if (!file.exists() || !file.canRead() || file.isHidden()) {
            return false;
        }
        return file.isDirectory() || file.getName().toLowerCase(Locale.ROOT).endsWith(".lrc");
    }
}
