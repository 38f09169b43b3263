/*
 * Lets the user walk storage folders to pick a lyric (mode 0) or subtitle file. It starts at a
 * virtual root that lists each storage volume, or directly inside the volume when there is only
 * one. enterFolder and goUp move through folders by depth, and reload lists the current folder
 * again. Each move updates currentFile and refills displayed, the list the caller shows.
 */
package app.media.lyric;

import android.content.Context;

import com.prisario.mediaplayer.lyric.entity.VideoLyricFile;
import com.prisario.mediaplayer.player.module.PlayerItemHelper;
import com.lb.library.FileUtils;

import app.subtitle.LyricExtensions;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LyricFileBrowser {

    /**
     * Entries currently shown; cleared and refilled on every move.
     */
    private final List<VideoLyricFile> displayed;
    /**
     * Scratch list reused by every listFolder call, so callers must copy it out before the next
     * listing.
     */
    private final List<VideoLyricFile> folderItems;
    /**
     * Top-level entries: the storage volumes, or the single volume's contents.
     */
    private final List<VideoLyricFile> roots;

    /**
     * Either the virtual root or a copy of the only volume.
     */
    private final VideoLyricFile rootFile;
    /**
     * Mutable copy of the folder being shown; getCurrentFile returns this same object.
     */
    private final VideoLyricFile currentFile;

    private final LyricFileFilter lyricFilter;

    /**
     * Files sort before folders, then by name ignoring case, so "b.lrc" comes before a folder
     * named "A".
     */
    private Comparator<VideoLyricFile> fileComparator = new Comparator<VideoLyricFile>() {
        @Override
        public int compare(VideoLyricFile file1, VideoLyricFile file2) {
            if (file1.isDirectory() && !file2.isDirectory())
                return 1;
            if (!file1.isDirectory() && file2.isDirectory())
                return -1;
            return file1.getName().compareToIgnoreCase(file2.getName());
        }
    };

    private int mode;

    /**
     * mode 0 filters on the .lrc suffix list and any other value on the subtitle extension list;
     * every entry is tagged with mode through setLyricSize.
     */
    public LyricFileBrowser(Context context, int mode) {
        this.mode = mode;
        List<String> suffixes;
        if (mode == 0) {
            suffixes = PlayerItemHelper.getSuffixes(".lrc");
        } else {
            suffixes = LyricExtensions.getExtensions(false);
        }
        lyricFilter = new LyricFileFilter(suffixes);
        roots = new ArrayList<>();
        folderItems = new ArrayList<>();
        displayed = new ArrayList<>();
        rootFile = new VideoLyricFile();
        currentFile = new VideoLyricFile();
        List<String> list = FileUtils.getStoragePaths(context);
        // With several volumes each gets depth 1, so goUp from one returns to this list. The
        // root's path is set to its display name, which is not a real directory; reload relies on
        // that.
        if (list.size() > 1) {
            for (int i = 0; i < list.size(); i++) {
                VideoLyricFile lyricFile = new VideoLyricFile(list.get(i));
                lyricFile.setLyricOffset(1);
                lyricFile.setLyricSize(this.mode);
                // Volumes are named internal storage, SD card, then SD card plus a number: the
                // third volume (i = 2) is named SD card followed by 1.
                lyricFile.setName(i == 0 ? context.getString(R.string.internal_storage)
                        : i == 1 ? context.getString(R.string.sd_card)
                        : context.getString(R.string.sd_card) + (i - 1));
                roots.add(lyricFile);
            }
            rootFile.setName(context.getString(R.string.local));
            rootFile.setLyricSize(this.mode);
            rootFile.setPath(rootFile.getName());
        } else if (list.size() == 1) {
            VideoLyricFile lyricFile = new VideoLyricFile(list.get(0));
            lyricFile.setName(context.getString(R.string.internal_storage));
            lyricFile.setLyricSize(this.mode);
            rootFile.copyFrom(lyricFile);
            roots.addAll(listFolder(lyricFile));
        } else {
            rootFile.setName("");
            rootFile.setParentPath("");
            rootFile.setPath("");
        }
        currentFile.copyFrom(rootFile);
        displayed.addAll(roots);
    }

    /**
     * Children get their parent's depth plus one. A folder that is missing or unreadable, or a
     * failed listing, yields an empty list.
     */
    private List<VideoLyricFile> listFolder(VideoLyricFile videoFile) {
        synchronized (folderItems) {
            folderItems.clear();
            int lyricOffset = videoFile.getLyricOffset() + 1;
            File file = new File(videoFile.getPath());
            if (file.isDirectory() && file.canRead()) {
                File[] files = file.listFiles(lyricFilter);
                if (files != null) {
                    for (File file2 : files) {
                        VideoLyricFile lyricFile = new VideoLyricFile(file2);
                        lyricFile.setLyricOffset(lyricOffset);
                        lyricFile.setLyricSize(mode);
                        folderItems.add(lyricFile);
                    }
                }
            }
            if (!folderItems.isEmpty())
                Collections.sort(folderItems, fileComparator);
            return folderItems;
        }
    }

    /**
     * Depth 0 means the top level and returns false. Depth 1 goes back to the root list. Deeper
     * entries rebuild currentFile from the parent path on disk, one level shallower.
     */
    public boolean goUp(VideoLyricFile videoFile) {
        if (videoFile.getLyricOffset() > 0) {
            if (videoFile.getLyricOffset() == 1) {
                currentFile.copyFrom(rootFile);
                displayed.clear();
                displayed.addAll(roots);
            } else {
                File file = new File(videoFile.getParentPath());
                currentFile.setLyricOffset(videoFile.getLyricOffset() - 1);
                currentFile.setPath(file.getAbsolutePath());
                currentFile.setParentPath(file.getParent());
                currentFile.setDirectory(file.isDirectory());
                currentFile.setName(file.getName());
                displayed.clear();
                displayed.addAll(listFolder(currentFile));
            }
            return true;
        }
        return false;
    }

    /**
     * Files are refused with false; the caller handles a picked file itself.
     */
    public boolean enterFolder(VideoLyricFile file) {
        if (file.isDirectory()) {
            currentFile.copyFrom(file);
            displayed.clear();
            displayed.addAll(listFolder(file));
            return true;
        }
        return false;
    }

    public VideoLyricFile getCurrentFile() {
        return currentFile;
    }

    public List<VideoLyricFile> getDisplayed() {
        return displayed;
    }

    /**
     * While at the virtual root, whose path is not a directory, the root list is restored;
     * otherwise the current folder is read again from disk.
     */
    public void reload() {
        displayed.clear();
        if (rootFile.getPath().equals(currentFile.getPath())
                && !new File(rootFile.getPath()).isDirectory()) {
            displayed.addAll(roots);
            return;
        }
        displayed.addAll(listFolder(currentFile));
    }

    private class LyricFileFilter implements FileFilter {

        private final List<String> extensions;

        public LyricFileFilter(List<String> extensions) {
            this.extensions = extensions;
        }

        /**
         * Every readable, visible folder is accepted so the user can go into it, whether or not it
         * holds matches.
         */
        @Override
        public boolean accept(File pathname) { // 排除不可读、隐藏文件
            if (!pathname.exists() || !pathname.canRead() || pathname.isHidden()) {
                return false;
            }
            if (pathname.isDirectory())
                return true;
            // Only the file name is lower-cased, so a suffix that contains uppercase letters never
            // matches.
            String name = pathname.getName().toLowerCase();
            for (String s : extensions) {
                if (name.endsWith(s))
                    return true;
            }
            return false;
        }
    }

}
