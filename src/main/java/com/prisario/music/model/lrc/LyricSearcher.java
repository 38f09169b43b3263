package com.prisario.music.model.lrc;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lb.library.CloseUtils;
import com.lb.library.FileUtils;
import com.lb.library.Logger;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;

import app.music.util.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Looks for .lrc files on the device (for one music, or all of them) and saves lyric text the
 * user found online into the lyrics folder.
 */
public class LyricSearcher {

    private static final String LRC = ".lrc";

    /**
     * The lyric file that belongs to the music by name: "name.lrc" beside the music file, or
     * "name.lrc" / "title.lrc" in the lyrics folder; null when there is none.
     */
    public static File findLyricFile(Music music) {
        String path = music.getPath();
        List<String> candidates = new ArrayList<>();
        if (!TextUtils.isEmpty(path)) {
            String base = FileUtils.getBaseName(path);
            String parent = FileUtils.getParentPath(path);
            if (parent != null) {
                candidates.add(new File(parent, base + LRC).getAbsolutePath());
            }
            candidates.add(StoragePaths.lyricsPath + base + LRC);
        }
        if (!TextUtils.isEmpty(music.getTitle())) {
            candidates.add(StoragePaths.lyricsPath + music.getTitle() + LRC);
        }
        for (String candidate : candidates) {
            File file = new File(candidate);
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }

    /**
     * The .lrc files beside the music and in the lyrics folder whose name contains the music's
     * title or file name; the lyric file chosen for it comes first.
     */
    public static List<LyricFile> findLyricsForMusic(Music music) {
        Map<String, LyricFile> found = new LinkedHashMap<>();
        String chosen = music.getLyricPath();
        if (!TextUtils.isEmpty(chosen) && new File(chosen).isFile()) {
            found.put(chosen, new LyricFile(chosen));
        }
        String title = music.getTitle() == null ? null : music.getTitle().toLowerCase(Locale.ROOT);
        String base = music.getPath() == null ? null : FileUtils.getBaseName(music.getPath()).toLowerCase(Locale.ROOT);
        List<File> folders = new ArrayList<>();
        folders.add(new File(StoragePaths.lyricsPath));
        if (music.getPath() != null && FileUtils.getParentPath(music.getPath()) != null) {
            folders.add(new File(FileUtils.getParentPath(music.getPath())));
        }
        for (File folder : folders) {
            File[] files = folder.listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                String name = file.getName().toLowerCase(Locale.ROOT);
                if (!file.isFile() || !name.endsWith(LRC)) {
                    continue;
                }
                if ((title != null && !title.isEmpty() && name.contains(title))
                        || (base != null && !base.isEmpty() && name.contains(base))) {
                    String key = file.getAbsolutePath();
                    if (!found.containsKey(key)) {
                        found.put(key, new LyricFile(file));
                    }
                }
            }
        }
        return new ArrayList<>(found.values());
    }

    /**
     * Every .lrc file the media store knows of plus those in the lyrics folder, sorted by name.
     */
    public static List<LyricFile> findAllLyrics(Context context) {
        Map<String, LyricFile> found = new LinkedHashMap<>();
        String[] projection = {MediaStore.Files.FileColumns.DATA};
        String selection = MediaStore.Files.FileColumns.DATA + " like ?";
        String[] args = {"%" + LRC};
        for (Uri uri : new Uri[]{MediaStore.Files.getContentUri("external"), MediaStore.Files.getContentUri("internal")}) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, selection, args, null);
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null && new File(path).isFile()) {
                        found.put(path, new LyricFile(path));
                    }
                }
            } catch (Exception e) {
                Logger.error("LyricSearcher", e);
            } finally {
                CloseUtils.close(cursor);
            }
        }
        File[] files = new File(StoragePaths.lyricsPath).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().toLowerCase(Locale.ROOT).endsWith(LRC)) {
                    found.put(file.getAbsolutePath(), new LyricFile(file));
                }
            }
        }
        List<LyricFile> list = new ArrayList<>(found.values());
        Collections.sort(list, new Comparator<LyricFile>() {
            @Override
            public int compare(LyricFile a, LyricFile b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        return list;
    }

    /**
     * Where lyrics the user found for the music under this name are saved: "name.lrc" in the
     * lyrics folder, numbered when taken ("name_1.lrc").
     */
    public static String searchLyric(Music music, String name) {
        if (TextUtils.isEmpty(name)) {
            name = music != null && !TextUtils.isEmpty(music.getTitle()) ? music.getTitle() : "lyrics";
        }
        String fileName = name.replaceAll("[\\\\/:*?\"<>|]", "_");
        return FileUtils.getUniquePath(StoragePaths.lyricsPath + fileName + LRC, "_%d");
    }

    /**
     * Writes the lyric text (UTF-8) to the path, creating its folder; false when that fails.
     */
    public static boolean downloadLyric(String text, String path) {
        if (text == null || !FileUtils.prepareFile(path, true)) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(text.getBytes("UTF-8"));
            out.flush();
            return true;
        } catch (Exception e) {
            Logger.error("LyricSearcher", e);
            return false;
        } finally {
            CloseUtils.close(out);
        }
    }
}
