/*
 * Per-item listener for the lyric rename in HideCleaner.renameLyric. After a successful file
 * rename it calls MediaRenamer.renameAll from the lyric's current path to newName, with a
 * LyricRenameRunnable, and then shows the rename toast. A failed rename shows nothing.
 */
package app.video.util;

import android.content.Context;

import com.prisario.mediaplayer.lyric.entity.VideoLyricFile;
import com.lb.library.ToastUtils;
import app.media.lyric.MediaRenamer;
import app.media.file.operation.DataItem;
import app.media.file.operation.listener.OperationListener;
import app.media.file.data.MediaData;

import freemusic.equalizer.bassbooster.musicplayer.R;

class LyricRenameCallback implements OperationListener {

    final VideoLyricFile lyricFile;

    final String newName;

    LyricRenameCallback(VideoLyricFile file, String s) {
        lyricFile = file;
        newName = s;
    }

    public void onFinish(Context context, DataItem<? extends MediaData> data, boolean success) {
        if (success) {
            // lyricFile still holds its old path at this call; LyricRenameRunnable is what updates
            // it.
            MediaRenamer.renameAll(lyricFile.getPath(), newName, new LyricRenameRunnable(this, context));
            ToastUtils.show(context, R.string.rename_success);
        }
    }

    public void onStart(Context context, DataItem<? extends MediaData> data) {
    }
}
