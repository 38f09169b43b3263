/*
 * Completion step after MediaRenamer.renameAll for a lyric rename. It shows a toast, rewrites the
 * shared VideoLyricFile's name and path from the callback's newName, and posts LyricFileInfo with
 * the old and new paths on EventBus.
 */
package app.video.util;

import android.content.Context;

import com.lb.library.FileUtils;
import com.lb.library.ToastUtils;

import bus.EventBus;
import video.dialog.LyricFileDialog.LyricFileInfo;

import freemusic.equalizer.bassbooster.musicplayer.R;

class LyricRenameRunnable implements Runnable {
    final LyricRenameCallback callback;
    final Context context;

    LyricRenameRunnable(LyricRenameCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    public void run() {
        // oldPath has to be read before setPath overwrites it.
        String oldPath = callback.lyricFile.getPath();
        ToastUtils.show(context, R.string.video_equize_edit_rename_success);
        callback.lyricFile.setName(FileUtils.getBaseName(callback.newName));
        callback.lyricFile.setPath(callback.newName);
        EventBus.getDefault().post(new LyricFileInfo(oldPath, callback.lyricFile.getPath()));
    }
}
