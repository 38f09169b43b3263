package app.core.video.subtitle.loader;

import android.text.TextUtils;
import android.util.Log;

import com.lb.library.handler.TaskExecutor;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.subtitle.SubtitleLine;
import com.prisario.mediaplayer.subtitle.SubtitleParser;
import com.prisario.mediaplayer.subtitle.view.SubtitleView;

import java.io.File;
import java.util.List;

import app.core.video.subtitle.event.SubtitleLoadEvent;
import bus.EventBus;

/**
 * Finds and reads the subtitle of a video on a background thread and posts a SubtitleLoadEvent
 * (file and cues, or nulls when there is none). The subtitle is the file the item names (chosen
 * or downloaded), else a file beside the video with the same base name and a subtitle extension.
 */
public class SubtitleLoader {

    private static final String[] EXTENSIONS = {".srt", ".vtt", ".lrc", ".txt"};

    private SubtitleLoader() {
    }

    /**
     * Clears the view's cues, then loads the item's subtitle (the view gets it via the event).
     */
    public static void load(MediaItem item, SubtitleView view) {
        if (view != null) {
            view.setSubtitle(item, null);
        }
        load(item);
    }

    public static void load(final MediaItem item) {
        if (item == null) {
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                File file = findSubtitle(item);
                List<SubtitleLine> lines = null;
                if (file != null) {
                    try {
                        lines = SubtitleParser.parse(file);
                    } catch (Exception e) {
                        Log.w("SubtitleLoader", "cannot read " + file + ": " + e);
                        file = null;
                    }
                }
                EventBus.getDefault().post(new SubtitleLoadEvent(item, file, lines));
            }
        });
    }

    /**
     * The item's subtitle file, or null.
     */
    public static File findSubtitle(MediaItem item) {
        String chosen = item.getLrcPath();
        if (!TextUtils.isEmpty(chosen) && chosen.startsWith("/")) {
            File file = new File(chosen);
            if (file.isFile()) {
                return file;
            }
        }
        String path = item.getPath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        String base = dot > path.lastIndexOf('/') ? path.substring(0, dot) : path;
        for (String extension : EXTENSIONS) {
            File file = new File(base + extension);
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }
}
