/*
 * Static facade over the media tables: each method builds one task and runs it through the shared
 * DatabaseManager. Boolean and count results turn a null, which a failed task leaves behind, into
 * false or 0. Methods returning lists or entities pass the raw value through, so callers may get
 * null. For sets and items in a set, optional sorting is done in memory after the query by a
 * sorter picked from the same arguments.
 */
package app.database;

import android.util.Log;

import app.database.get.GetMediaItemByPathTask;
import app.database.get.GetMediaItemsByKeywordTask;
import app.database.get.GetMediaItemsInSetTask;
import app.database.get.GetMediaItemsTask;
import app.database.get.GetMediaSetsTask;
import app.database.get.HasMediaSetTask;
import app.database.insert.ClearMediaSetTask;
import app.database.insert.DeletePlaylistsTask;
import app.database.insert.PlaylistMapTask;
import app.database.insert.RemoveMediaItemsTask;
import app.database.modify.LyricsUpdate;
import app.database.modify.MediaFolderMove;
import app.database.modify.MediaItemsUpdate;
import app.database.modify.PlaylistMapRebuild;
import app.database.query.ContainsMediaItemsTask;
import app.database.query.CountMediaItemsTask;
import app.database.query.FindMediaSetByNameTask;

import app.media.sort.ItemSorter;
import app.media.sort.SetSorter;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.lb.library.Logger;

import java.util.List;

public class MediaDao {

    public static boolean containsMediaSet(MediaSet mediaSet) {
        // Returns the task's Boolean, or false when the task failed.
        DbResult<Boolean> dbResult = DatabaseManager.getInstance().execute(new ClearMediaSetTask(mediaSet));
        if (dbResult.getValue() != null) {
            return dbResult.getValue();
        }
        return false;
    }

    public static void insertMediaItems(List<MediaItem> mediaItemList, boolean isMove) {
        // The result is discarded, so a failure shows only in the log.
        DatabaseManager.getInstance().execute(new RemoveMediaItemsTask(mediaItemList, isMove));
    }

    public static void insertMediaSets(List<MediaSet> mediaSetList) {
        DatabaseManager.getInstance().execute(new DeletePlaylistsTask(mediaSetList));
    }

    /**
     * Lets callers run any DbTask through the shared, reference-counted connection.
     */
    public static <T> DbResult<T> execute(DbTask<T> dbTask) {
        return DatabaseManager.getInstance().execute(dbTask);
    }

    public static boolean containsMediaItems(List<MediaItem> items) {
        DbResult<Boolean> dbResult = DatabaseManager.getInstance().execute(new ContainsMediaItemsTask(items));
        if (dbResult.getValue() != null) {
            return dbResult.getValue();
        }
        return false;
    }

    /**
     * Falls back to 0 when the task failed or produced no value.
     */
    public static int countMediaItems(int type, List<MediaItem> items) {
        DbResult<Integer> dbResultByValue = DatabaseManager.getInstance().execute(new CountMediaItemsTask(type, items));
        if (dbResultByValue.getValue() != null) {
            return dbResultByValue.getValue();
        }
        return 0;
    }

    public static MediaSet getMediaSet(String name) {
        return DatabaseManager.getInstance().execute(new FindMediaSetByNameTask(name)).getValue();
    }

    /**
     * Only checks that the task produced a value, so any non-null value counts as true.
     */
    public static boolean hasMediaSetNamed(String name) {
        DbResult<?> dbResultByValue = DatabaseManager.getInstance().execute(new HasMediaSetTask(name));
        return dbResultByValue.getValue() != null;
    }

    public static List<MediaItem> getMediaItems(boolean shouldSort) {
        return DatabaseManager.getInstance().execute(new GetMediaItemsTask(shouldSort)).getValue();
    }

    /**
     * Sorting is done in place on the queried list, with the sorter chosen from sort and the set's
     * key; a null sorter keeps query order. mediaSet must be non-null when shouldSort is true.
     */
    public static List<MediaItem> getMediaItemsInSet(int sort, MediaSet mediaSet, boolean shouldSort) {
        DbResult<List<MediaItem>> dbResult = DatabaseManager.getInstance().execute(new GetMediaItemsInSetTask(sort, mediaSet));
        if (shouldSort) {
            ItemSorter sortEngine = ItemSorter.create(sort, mediaSet.getKey());
            if (sortEngine != null) {
                sortEngine.sort(dbResult.getValue());
            }
        }
        return dbResult.getValue();
    }

    /**
     * As with items, the sorter is chosen from setType and type, and sorts the returned list in
     * place; with no sorter, query order stands.
     */
    public static List<MediaSet> getMediaSets(int setType, int type, boolean shouldSort) {
        DbResult<List<MediaSet>> dbResultByValue = DatabaseManager.getInstance().execute(new GetMediaSetsTask(setType, type));
        if (shouldSort) {
            SetSorter sortEngine = SetSorter.create(setType, type);
            if (sortEngine != null) {
                if (Logger.DEBUG) {
                    Log.e("MediaDB", "queryMediaSets sort:" + sortEngine.getSortField());
                }
                sortEngine.sort(dbResultByValue.getValue());
            }
        }
        return dbResultByValue.getValue();
    }

    public static List<MediaItem> searchMediaItems(int type, String keyword) {
        return DatabaseManager.getInstance().execute(new GetMediaItemsByKeywordTask(type, keyword)).getValue();
    }

    /**
     * Returns null when the task fails or finds nothing.
     */
    public static MediaItem getMediaItemByPath(String id) {
        return DatabaseManager.getInstance().execute(new GetMediaItemByPathTask(id)).getValue();
    }

    public static boolean moveMediaItems(int targetKey, List<MediaItem> items, boolean fromPlaylist) {
        DbResult<Boolean> task = DatabaseManager.getInstance().execute(new PlaylistMapTask(targetKey, items, fromPlaylist));
        if (task.getValue() != null) {
            return task.getValue();
        }
        return false;
    }

    public static boolean renameMediaItem(MediaItem mediaItem, String newName) {
        DbResult<Boolean> dbResult = DatabaseManager.getInstance().execute(new MediaFolderMove(mediaItem, newName));
        if (dbResult.getValue() != null) {
            return dbResult.getValue();
        }
        return false;
    }

    public static void deleteMediaItems(List<MediaItem> items) {
        DatabaseManager.getInstance().execute(new MediaItemsUpdate(items));
    }

    /**
     * Both lyric methods return false when the task fails or yields no value.
     */
    public static boolean updateLrcPath(int id, String lrcPath) {
        DbResult<Boolean> dbResult = DatabaseManager.getInstance().execute(new LyricsUpdate(id, lrcPath));
        if (dbResult.getValue() != null) {
            return dbResult.getValue();
        }
        return false;
    }

    public static boolean updateLrcOffset(int id, int offset, int position) {
        DbResult<Boolean> dbResult = DatabaseManager.getInstance().execute(new LyricsUpdate(id, offset, position));
        if (dbResult.getValue() != null) {
            return dbResult.getValue();
        }
        return false;
    }

    /**
     * True only for a non-null, non-zero count. For example, 3 gives true, while 0 or a failed
     * task gives false.
     */
    public static boolean containsNonEmptyMediaItems(List<MediaItem> mediaItems) {
        DbResult<Integer> dbResult = DatabaseManager.getInstance().execute(new PlaylistMapRebuild(mediaItems));
        return dbResult.getValue() != null && dbResult.getValue() != 0;
    }

}
