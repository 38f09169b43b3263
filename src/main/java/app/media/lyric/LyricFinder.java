/*
 * Finds candidate lyric files for a song or subtitle files for a video. findLyricFiles scans one
 * configured folder for names that match the item, and puts the item's own saved lyric path first.
 * queryLyricFiles asks MediaStore, on both the external and internal volumes, for every non-empty
 * file with a matching extension, whatever item it belongs to. Both tag each result with the
 * item's media type and return a list that is empty rather than null.
 */
package app.media.lyric;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.lyric.entity.VideoLyricFile;
import com.lb.library.CloseUtils;
import com.lb.library.FileUtils;
import com.lb.library.Logger;

import app.config.LyricPaths;
import app.subtitle.LyricExtensions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LyricFinder {

    /**
     * A null item, path or title gives an empty list. Songs look in the music lyric folder and
     * accept .lrc files only. Videos look in the subtitle folder and accept every subtitle
     * extension. An item that is neither audio nor video collects nothing from the folder.
     */
    public static List<VideoLyricFile> findLyricFiles(MediaItem item) {
        List<VideoLyricFile> list = new ArrayList<>();
        if (item != null && item.getPath() != null && item.getTitle() != null) {
            String title = item.getTitle().toLowerCase();
            String filename = FileUtils.getBaseName(item.getPath()).toLowerCase();

            File dir = new File(item.isAudio() ? LyricPaths.MUSIC_LYRIC_DIR : LyricPaths.VIDEO_SUBTITLE_DIR);
            if (dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                List<String> subtitleExtensions = LyricExtensions.getExtensions(true);
                if (files != null && files.length != 0) {
                    for (File file : files) {
                        if (file != null) {
                            // The whole lower-cased absolute path is tested, so a match on either
                            // the item's title or its file base name is enough.
                            String name = file.getAbsolutePath().toLowerCase();
                            if (!name.contains(title) && !name.contains(filename)) {
                                continue;
                            }
                            if (item.isAudio() && name.endsWith(".lrc")) {
                                VideoLyricFile lyricFile = new VideoLyricFile(file);
                                lyricFile.setLyricSize(item.getMediaType());
                                list.add(lyricFile);
                            }
                            if (item.isVideo()) {
                                for (String sub : subtitleExtensions) {
                                    if (name.endsWith(sub)) {
                                        VideoLyricFile lyricFile = new VideoLyricFile(file);
                                        lyricFile.setLyricSize(item.getMediaType());
                                        list.add(lyricFile);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The saved path is used only when it is absolute and exists. Any entry equal to it is
            // removed first, so it appears once, at index 0.
            if (item.getLrcPath() != null && item.getLrcPath().startsWith("/") && new File(item.getLrcPath()).exists()) {
                VideoLyricFile customFile = new VideoLyricFile(item.getLrcPath());
                customFile.setLyricSize(item.getMediaType());
                list.remove(customFile);
                list.add(0, customFile);
            }
        }
        return list;
    }

    /**
     * Results are not tied to the item beyond the audio/video choice: every matching file on the
     * device is returned.
     */
    public static List<VideoLyricFile> queryLyricFiles(Context context, MediaItem videoItem) {
        Uri uriExternal = MediaStore.Files.getContentUri("external");
        Uri internalUri = MediaStore.Files.getContentUri("internal");
        String[] projection = new String[]{"_data"};
        // For subtitle extensions .srt and .ass the selection becomes: _size > 0 and (_data like
        // '%.srt' or _data like '%.ass').
        String selection = "_size > 0 and ";
        Log.d("akljdakj", "queryLyricFileFromMediaStore: " + videoItem.isAudio());
        if (videoItem.isAudio()) {
            selection += "_data like '%.lrc'";
        } else {
            List<String> subtitleExtensions = LyricExtensions.getExtensions(false);
            for (int j = 0; j < subtitleExtensions.size(); j++) {
                if (j == 0) {
                    selection += "(";
                }
                selection += "_data like '%" + subtitleExtensions.get(j) + "'";
                if (j == subtitleExtensions.size() - 1) {
                    selection += ")";
                } else {
                    selection += " or ";
                }
            }
        }
        Cursor cursor = null;
        Cursor cursorExternal = null;
        List<VideoLyricFile> files = new ArrayList<>();
        try {
            cursorExternal = context.getContentResolver().query(uriExternal, projection, selection, null, null);
            Cursor cursorInternal = context.getContentResolver().query(internalUri, projection, selection, null, null);
            // The merged cursor reads external rows first, then internal.
            cursor = new MergeCursor(new Cursor[]{cursorExternal, cursorInternal});
            files = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                File lyricFile = new File(cursor.getString(0));
                // MediaStore rows whose file no longer exists on disk are skipped.
                if (lyricFile.exists()) {
                    VideoLyricFile videoLyricFile = new VideoLyricFile(lyricFile);
                    videoLyricFile.setLyricSize(videoItem.getMediaType());
                    files.add(videoLyricFile);
                }
            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        } finally {
            // Closing the MergeCursor also closes the cursors it wraps.
            CloseUtils.close(cursor != null ? cursor : cursorExternal);
        }
        // Sorted by name ignoring case; there are no folders here to order separately.
        Collections.sort(files, new Comparator<VideoLyricFile>() {
            @Override
            public int compare(VideoLyricFile file1, VideoLyricFile file2) {
                return file1.getName().compareToIgnoreCase(file2.getName());
            }
        });
        return files;
    }
}
