/*
 * Changes the lyric file path linked to media items and spreads the change to storage, the lyric
 * cache and the player's queue. renameItem and renameAndSync handle one item on the calling
 * thread, and renameAndSync also posts a LyricEvent. renameAll moves every item from one path to
 * another: database writes run on a background executor, and the player update and callback run on
 * the main thread.
 */
package app.media.lyric;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.model.player.module.PlayerQueue;
import com.lb.library.MainHandler;
import com.lb.library.handler.TaskExecutor;

import bus.EventBus;
import app.database.MediaDao;
import app.event.LyricEvent;
import app.lyric.LyricCache;
import app.lyric.LyricRequest;

import java.util.ArrayList;
import java.util.List;

public class MediaRenamer {

    /**
     * Steps run in order: set the item, write MediaDao keyed by getStatus, evict the cached lyric
     * for the item, then update matching queue entries.
     */
    public static void renameItem(MediaItem item, String newName) {
        item.setLrcPath(newName);
        MediaDao.updateLrcPath(item.getStatus(), newName);
        LyricCache.evict(new LyricRequest(item));
        // Queue copies take only the new lyric path; their other fields are kept.
        AudioController.getInstance().updateMediaItem(item, new PlayerQueue.ItemReplacer<MediaItem>() {
            @Override
            public void replace(MediaItem oldItem, MediaItem newItem) {
                oldItem.setLrcPath(newItem.getLrcPath());
            }
        });
    }

    /**
     * Only items whose saved path equals oldName exactly are moved. callback runs on the main
     * thread even when nothing matched.
     */
    public static void renameAll(String oldName, String newName, Runnable callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Every type: a lyric file belongs to songs, a subtitle file to videos.
                List<MediaItem> items = MediaDao.getMediaItemsInSet(-1, new MediaSet(-1), false);
                List<MediaItem> find = new ArrayList<>();
                for (MediaItem item : items) {
                    if (oldName.equals(item.getLrcPath())) {
                        item.setLrcPath(newName);
                        find.add(item);
                    }
                }
                if (!find.isEmpty()) {
                    for (MediaItem item : find) {
                        MediaDao.updateLrcPath(item.getStatus(), item.getLrcPath());
                    }
                }
                // All database writes finish before the player update is posted to the main
                // thread.
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        AudioController.getInstance().updateMediaItems(find);
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });
            }
        });
    }

    /**
     * Same as renameItem, but posts a LyricEvent after the cache eviction and before the queue
     * update.
     */
    public static void renameAndSync(MediaItem item, String newName) {
        item.setLrcPath(newName);
        MediaDao.updateLrcPath(item.getStatus(), newName);
        LyricCache.evict(new LyricRequest(item));
        EventBus.getInstance().post(LyricEvent.from(item));
        AudioController.getInstance().updateMediaItem(item, new PlayerQueue.ItemReplacer<MediaItem>() {
            @Override
            public void replace(MediaItem oldItem, MediaItem newItem) {
                oldItem.setLrcPath(newItem.getLrcPath());
            }
        });
    }

}
