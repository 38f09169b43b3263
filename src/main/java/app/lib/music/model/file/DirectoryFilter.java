package app.lib.music.model.file;

import java.io.File;
import java.io.FileFilter;

/**
 * What the scan folder picker lists: readable, visible folders only.
 */
public class DirectoryFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
        return file.isDirectory() && file.canRead() && !file.isHidden();
    }
}
