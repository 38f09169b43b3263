package app.core.music.data.delete;

import android.content.Context;

import com.lb.library.AppHolder;
import com.prisario.music.entity.Music;

import app.media.file.data.MediaData;
import app.media.file.operation.DataItem;
import app.media.file.operation.DeleteItem;
import app.media.file.operation.Operation;
import app.media.file.operation.listener.OperationListener;
import app.media.file.task.TaskRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes songs' files and media-store entries in the background, one after another. The listener
 * hears each song's result (its item's data is a {@link MusicDeleteTask}) and the completion
 * listener the end, both on the main thread; callers show their own waiting dialog.
 */
public class MusicDeleter {

    private MusicDeleter() {
    }

    public static void delete(List<Music> musics, OperationListener listener,
                              Operation.CompletionListener completionListener) {
        List<DataItem<? extends MediaData>> items = new ArrayList<>();
        if (musics != null) {
            for (Music music : musics) {
                items.add(new DeleteItem<>(new MusicDeleteTask(music)));
            }
        }
        Context context = AppHolder.getInstance().getTopActivity();
        if (context == null) {
            context = AppHolder.getInstance().getContext();
        }
        Operation operation = new Operation(context, items);
        operation.setListener(listener);
        operation.setCompletionListener(completionListener);
        TaskRunner.getInstance().submit(operation);
    }
}
