package app.base.music.model.browser;

import android.content.Context;

import com.lb.library.FileUtils;
import com.prisario.music.entity.LyricFile;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Walks the device storage for lyric files. The top level (type 0) lists the storage volumes
 * (type 1); each level below has its parent's type plus one.
 */
public class LyricBrowserManager {

    private final FileFilter filter;
    private final List<LyricFile> volumes = new ArrayList<>();
    private final List<LyricFile> lyricFiles = new ArrayList<>();
    private final LyricFile rootFile = new LyricFile();
    private final LyricFile currentFile = new LyricFile();

    /**
     * Folders first, then names ignoring case.
     */
    private final Comparator<LyricFile> comparator = new Comparator<LyricFile>() {
        @Override
        public int compare(LyricFile a, LyricFile b) {
            if (a.isDirectory() != b.isDirectory()) {
                return a.isDirectory() ? -1 : 1;
            }
            return a.getName().compareToIgnoreCase(b.getName());
        }
    };

    public LyricBrowserManager(Context context, FileFilter filter) {
        this.filter = filter;
        List<String> paths = FileUtils.getStoragePaths(context);
        for (int i = 0; i < paths.size(); i++) {
            LyricFile volume = new LyricFile(paths.get(i));
            volume.setDirectory(true);
            volume.setType(1);
            volume.setSdCard(i > 0);
            volume.setName(i == 0 ? context.getString(R.string.internal_storage)
                    : i == 1 ? context.getString(R.string.sd_card)
                    : context.getString(R.string.sd_card) + " " + i);
            volumes.add(volume);
        }
        rootFile.setName(context.getString(R.string.local));
        rootFile.setPath("");
        rootFile.setDirectory(true);
        rootFile.setType(0);
        reset();
    }

    /**
     * Back to the list of storage volumes.
     */
    public void reset() {
        currentFile.copyFrom(rootFile);
        lyricFiles.clear();
        lyricFiles.addAll(volumes);
    }

    /**
     * The folder shown now (the top level has type 0).
     */
    public LyricFile getCurrentFile() {
        return currentFile;
    }

    /**
     * What the current folder holds.
     */
    public List<LyricFile> getLyricFiles() {
        return lyricFiles;
    }

    /**
     * Shows the folder's content; false (and nothing changes) for a file. With folders false
     * only its lyric files are listed.
     */
    public boolean enterFolder(LyricFile folder, boolean folders) {
        if (!folder.isDirectory()) {
            return false;
        }
        List<LyricFile> children = list(new File(folder.getPath()), folder.getType() + 1, folders);
        currentFile.copyFrom(folder);
        lyricFiles.clear();
        lyricFiles.addAll(children);
        return true;
    }

    /**
     * Shows the level above the file; false at the top level.
     */
    public boolean goBack(LyricFile file) {
        if (file.getType() <= 0) {
            return false;
        }
        if (file.getType() == 1) {
            reset();
            return true;
        }
        File parent = new File(file.getPath()).getParentFile();
        if (parent == null) {
            reset();
            return true;
        }
        LyricFile parentFile = new LyricFile(parent);
        parentFile.setDirectory(true);
        parentFile.setType(file.getType() - 1);
        for (LyricFile volume : volumes) {
            if (volume.getPath().equals(parentFile.getPath())) {
                parentFile.copyFrom(volume);
            }
        }
        return enterFolder(parentFile, true);
    }

    private List<LyricFile> list(File folder, int type, boolean folders) {
        List<LyricFile> children = new ArrayList<>();
        File[] files = folder.listFiles(filter);
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() && !folders) {
                    continue;
                }
                LyricFile lyricFile = new LyricFile(file);
                lyricFile.setType(type);
                children.add(lyricFile);
            }
        }
        Collections.sort(children, comparator);
        return children;
    }
}
