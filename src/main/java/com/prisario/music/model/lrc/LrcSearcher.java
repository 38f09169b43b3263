package com.prisario.music.model.lrc;

import android.text.TextUtils;
import android.util.LruCache;

import com.lb.library.Logger;
import com.lb.library.MainHandler;
import com.lb.library.handler.TaskExecutor;
import com.prisario.music.entity.LyricLine;
import com.prisario.music.entity.LyricText;

import app.lyric.CharsetDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Finds and reads the lyrics of a music in the background: the lyric file the user chose, or
 * else a .lrc file named like the music beside it or in the lyrics folder. Results are cached
 * for the last 20 queries.
 */
public class LrcSearcher {

    /**
     * A lyric path starting with this marks "no lyrics" for the music.
     */
    public static final String NO_LYRIC = "NONE";

    private static final LruCache<String, LyricText> cache = new LruCache<>(20);

    /**
     * Starts the search; the callback hears the start and the result on the main thread.
     */
    public static void search(final LrcQuery query, final LrcSearchCallback callback) {
        if (!callback.shouldSearch(query)) {
            return;
        }
        callback.onLrcSearchStarted(query);
        LyricText cached = cache.get(query.getKey());
        if (cached != null) {
            callback.onLrcLoaded(query, cached);
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final LyricText text = load(query);
                if (text.getState() != LyricText.STATE_FAILED) {
                    cache.put(query.getKey(), text);
                }
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback.shouldSearch(query)) {
                            callback.onLrcLoaded(query, text);
                        }
                    }
                });
            }
        });
    }

    /**
     * Forgets every cached result, so the next search reads the files again.
     */
    public static void clearCache() {
        cache.evictAll();
    }

    /**
     * Runs on a background thread.
     */
    static LyricText load(LrcQuery query) {
        LyricText text = new LyricText(query);
        String lyricPath = query.getLyricPath();
        if (lyricPath != null && lyricPath.startsWith(NO_LYRIC)) {
            text.setLyrics(LyricText.STATE_NOT_FOUND, null);
            return text;
        }
        File file = null;
        if (!TextUtils.isEmpty(lyricPath) && new File(lyricPath).isFile()) {
            file = new File(lyricPath);
        } else if (query.getMusic() != null) {
            file = LyricSearcher.findLyricFile(query.getMusic());
        }
        if (file == null) {
            text.setLyrics(LyricText.STATE_NOT_FOUND, null);
            return text;
        }
        try {
            String content = readText(file);
            List<LyricLine> lines = LrcParser.parseTimed(content);
            if (!lines.isEmpty()) {
                text.setLyrics(LyricText.STATE_LOADED, lines);
            } else {
                lines = LrcParser.parsePlain(content);
                text.setLyrics(lines.isEmpty() ? LyricText.STATE_NOT_FOUND : LyricText.STATE_PLAIN, lines);
            }
        } catch (Exception e) {
            Logger.error("LrcSearcher", e);
            text.setLyrics(LyricText.STATE_FAILED, null);
        }
        return text;
    }

    private static String readText(File file) throws Exception {
        String charset = CharsetDetector.detectCharset(file.getAbsolutePath());
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            String content = out.toString(charset);
            // A byte order mark would hide the first time tag.
            if (content.startsWith("\uFEFF")) {
                content = content.substring(1);
            }
            return content;
        } finally {
            in.close();
        }
    }
}
