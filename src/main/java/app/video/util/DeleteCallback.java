/*
 * Completion listener for the player-side delete Operation built in HideCleaner.deleteMedia. When
 * the operation ends it shows the delete-succeeded toast and passes its context and full item list
 * to a DeleteRunnable on TaskExecutor. It then finishes the context if that is a
 * VideoPlayActivity.
 */
package app.video.util;

import android.content.Context;

import com.prisario.video.activity.VideoPlayActivity;
import com.lb.library.ToastUtils;
import com.lb.library.handler.TaskExecutor;

import app.media.file.operation.DataItem;
import app.media.file.operation.Operation;
import app.media.file.data.MediaData;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.List;

class DeleteCallback extends Operation.CompletionListener {

    final Context context;

    final List items;

    DeleteCallback(Context context, List items) {
        super();
        this.context = context;
        this.items = items;
    }

    public void onComplete(List<DataItem<? extends MediaData>> data, int resultCode) {
        ToastUtils.show(context, R.string.video_delete_succeed);
        TaskExecutor.getInstance().execute(new DeleteRunnable(this));
        if (context instanceof VideoPlayActivity) {
            ((VideoPlayActivity) context).finish();
        }
    }
}
