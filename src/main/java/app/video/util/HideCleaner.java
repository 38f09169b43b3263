/*
 * Hides, unhides, deletes and renames media and lyric files. Each target is wrapped in a DataItem
 * (MoveItem, DeleteItem, RenameItem or FolderRenameItem), the list becomes an Operation, and the
 * Operation is submitted to TaskRunner. Each OperationListener.onFinish receives a DataItem and a
 * success flag. On success it updates the hidden list, MediaDao, the scan notices and the
 * AudioController queue, and a CompletionListener, where one is set, shows one toast at the end.
 * Hidden items persist as a JSON array under HIDE_DIR: mediaType 0 uses .hide_music and any other
 * value uses .hide_video. saveHiddenList writes that array and loadHiddenItems reads it back.
 */
package app.video.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.lyric.entity.VideoLyricFile;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.model.player.module.PlayerQueue;
import com.prisario.mediaplayer.player.module.PlayerItemHelper;
import com.prisario.video.activity.HideVideoActivity;
import com.prisario.video.activity.VideoPlayActivity;
import com.lb.library.AESUtil;
import com.lb.library.CollectionUtils;
import com.lb.library.FileUtils;
import com.lb.library.IoUtils;
import com.lb.library.Logger;
import com.lb.library.MainHandler;
import com.lb.library.StringUtils;
import com.lb.library.ToastUtils;
import com.lb.library.handler.TaskExecutor;

import bus.EventBus;
import app.media.file.data.DefaultDialog;
import app.media.file.data.MediaData;
import app.content.MediaUriProvider;
import app.media.file.naming.HiddenPathUtils;
import app.media.file.operation.DataItem;
import app.media.file.operation.DeleteItem;
import app.media.file.operation.FolderRenameItem;
import app.media.file.operation.MoveItem;
import app.media.file.operation.Operation;
import app.media.file.operation.RenameItem;
import app.media.file.operation.listener.OperationListener;
import app.media.file.task.MediaScanHelper;
import app.media.file.task.TaskRunner;
import app.media.library.path.PathUtils;
import app.database.MediaDao;
import app.media.sort.ItemSorter;
import app.media.video.dialog.MessageDialog;
import video.dialog.LyricFileDialog.LyricFileInfo;
import app.media.lyric.MediaRenamer;
import app.media.uri.MediaUriSource;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HideCleaner {
  /**
   * Resolved once when the class loads; both hidden-list files are created directly inside this
   * folder.
   */
  public static final String HIDE_DIR = Environment.getExternalStorageDirectory() + "/VideoPlayer/Hide_File/";

  // 解除隐藏
  public static void unhide(final Context context, List<MediaItem> selectedItems, final int mediaType) {
    // Loaded once before the move starts. onFinish removes each unhidden item from this same list
    // and re-saves it, so each save includes every removal made so far. Any mediaType other than 0
    // selects the video list.
    final List<MediaItem> hiddenItems = mediaType == 0 ? getHiddenMusic() : getHiddenVideos();

    List<DataItem<? extends MediaData>> unhideData
            = CollectionUtils.transform(selectedItems, new CollectionUtils.Mapper<MediaItem, DataItem<? extends MediaData>>() {
      @Override
      public DataItem<? extends MediaData> apply(MediaItem mediaItem) {
        String newName = HiddenPathUtils.getUnhiddenPath(mediaItem.getPath());
        // MediaUriSource pairs the item with its target path from getUnhiddenPath, and onFinish
        // reads that target back through getDisplayName.
        return new MoveItem<>(new MediaUriSource(mediaItem, newName));
      }
    });
    Operation unhideTask = new Operation(context, unhideData);
    unhideTask.setDialog(new MessageDialog(context.getString(R.string.video_unhide_message)));
    unhideTask.setListener(new OperationListener() {
      @Override
      public void onStart(Context context, DataItem<? extends MediaData> data) {
      }

      @Override
      public void onFinish(Context context, DataItem<? extends MediaData> data, boolean success) {
        if (success) {
          MediaUriSource source = (MediaUriSource) data.getData();
          MediaItem mediaItem = source.getMediaItem();
          // hiddenItems holds objects freshly built by loadHiddenItems, so remove can match the
          // selected item only through MediaItem.equals.
          hiddenItems.remove(mediaItem);
          saveHiddenList(hiddenItems, mediaType);
          // The path is switched to the unhidden target before the item is passed to MediaDao and
          // the queue.
          mediaItem.setPath(source.getDisplayName());
          List<MediaItem> items = PlayerItemHelper.asList(mediaItem);
          MediaDao.containsMediaItems(items);
          PlayerQueue.QueueResult config = AudioController.getInstance().replaceQueueAndPlay(items);
          // notifyMusicListChanged is sent here only when replaceQueueAndPlay returns null or
          // reports the queue unchanged; deleteMedia and hide repeat this check.
          if (config == null || !config.isQueueChanged()) {
            AudioController.getInstance().notifyMusicListChanged();
          }
        }
      }
    });
    unhideTask.setCompletionListener(new Operation.CompletionListener() {

      public void onComplete(List<DataItem<? extends MediaData>> data, int resultCode) {
        // Success means non-null data and a resultCode above zero. Null data or a code of zero or
        // less shows the error toast. The list-changed notice is sent in either case.
        ToastUtils.show(context, data != null && resultCode > 0
                ? R.string.video_cancel_hide : R.string.video_cancel_hide_error);
        AudioController.getInstance().notifyMusicListChanged();
      }
    });
    TaskRunner.getInstance().submit(unhideTask);
  }

  /**
   * With fromPlayer true, the files are deleted through an Operation, with per-item updates below
   * and DeleteCallback at completion. With fromPlayer false no DeleteItem is built. Instead, a
   * runnable on TaskExecutor calls removeMedia for the whole selection, posts the finish of a
   * VideoPlayActivity context to MainHandler and shows the success toast.
   */
  public static void deleteMedia(final Context context, final List<MediaItem> selectedItems, final int mediaType, final boolean isHidden,
                                 boolean fromPlayer) {
    if (fromPlayer) {
      List<DataItem<? extends MediaData>> deleteData
              = CollectionUtils.transform(selectedItems, new CollectionUtils.Mapper<MediaItem, DataItem<? extends MediaData>>() {
        @Override
        public DataItem<? extends MediaData> apply(MediaItem mediaItem) {
          return new DeleteItem<>(new MediaUriSource(mediaItem));
        }
      });
      Operation deleteTask = new Operation(context, deleteData);
      deleteTask.setListener(new OperationListener() {
        @Override
        public void onStart(Context context, DataItem<? extends MediaData> data) {
        }

        @Override
        public void onFinish(Context context, DataItem<? extends MediaData> data, boolean success) {
          if (success) {
            MediaItem deleteItem = ((MediaUriSource) data.getData()).getMediaItem();
            List<MediaItem> playItems = PlayerItemHelper.asList(deleteItem);
            if (deleteItem != null) {
              // Hidden items are dropped from the video list, which is always read and saved as
              // type 1, and they are not passed to MediaDao. Other items go to insertMediaItems
              // with true, whereas removeMedia passes false.
              if (isHidden) {
                List<MediaItem> hiddenList = getHiddenVideos();
                hiddenList.remove(deleteItem);
                saveHiddenList(hiddenList, 1);
              } else {
                MediaDao.insertMediaItems(playItems, true);
              }

              PlayerQueue.QueueResult config = AudioController.getInstance().replaceQueueAndPlay(playItems);
              if (config == null || !config.isQueueChanged()) {
                AudioController.getInstance().notifyMusicListChanged();
              }
            }
          }
        }
      });
      // DeleteCallback also passes the full selection to removeMedia at completion, on top of the
      // per-item updates above.
      deleteTask.setCompletionListener(new DeleteCallback(context, selectedItems));
      TaskRunner.getInstance().submit(deleteTask);
    } else {
      Runnable action = new Runnable() {
        @Override
        public void run() {
          removeMedia(context, selectedItems);
          // The finish call is posted to MainHandler rather than made from the TaskExecutor
          // runnable, and the toast after it is shown without waiting for that post.
          MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
              if (context instanceof VideoPlayActivity) {
                ((VideoPlayActivity) context).finish();
              }
            }
          });
          ToastUtils.show(context, R.string.video_delete_succeed);
        }
      };

      TaskExecutor.getInstance().execute(action);
    }
  }

  /**
   * Used by both deleteMedia paths. It records the items in MediaDao with false and hands them to
   * replaceQueueAndPlay. It then sends the list-changed notice unconditionally, unlike the
   * per-item listeners, which check the queue result first.
   */
  public static void removeMedia(Context context, List<MediaItem> deleteItems) {
    MediaDao.insertMediaItems(deleteItems, false);
    AudioController.getInstance().replaceQueueAndPlay(deleteItems);
    AudioController.getInstance().notifyMusicListChanged();
  }

  public static void deleteLyric(final Context context, final VideoLyricFile lyricFile) {
    List<DataItem<? extends MediaData>> dataItems = new ArrayList<>();
    // DeleteItem needs a MediaData; this one supplies the lyric's path and a null uri.
    MediaData mediaData = new MediaData() {
      @Override
      public Uri getUri(int volume) {
        return null;
      }

      @Override
      public String getPath() {
        return lyricFile.getPath();
      }
    };
    dataItems.add(new DeleteItem(mediaData));
    Operation lyricDeleteOperation = new Operation(context, dataItems);
    lyricDeleteOperation.setDialog(new DefaultDialog());
    lyricDeleteOperation.setListener(new OperationListener() {
      @Override
      public void onStart(Context context, DataItem<? extends MediaData> data) {
      }

      @Override
      public void onFinish(final Context context, DataItem<? extends MediaData> data, boolean success) {
        if (success) {
          // After a successful delete, renameAll runs with null as the new name. Its Runnable
          // shows the success toast and posts LyricFileInfo(null, null) on EventBus.
          MediaRenamer.renameAll(lyricFile.getPath(), null, new Runnable() {
            @Override
            public void run() {
              ToastUtils.show(context, R.string.video_equize_edit_delete_success);
              EventBus.getDefault().post(new LyricFileInfo(null, null));
            }
          });
        } else {
          ToastUtils.show(context, R.string.video_delete_error);
        }
      }
    });
    TaskRunner.getInstance().submit(lyricDeleteOperation);
  }

  /**
   * Returns the live entries of one hidden list in file order. The LinkedHashSet drops any entry
   * equal to one already read. Any exception, such as unparsable JSON, is logged, and the entries
   * read before it are still returned.
   */
  private static ArrayList<MediaItem> loadHiddenItems(int mediaType) {
    LinkedHashSet<MediaItem> items = new LinkedHashSet<>();
    String fileName = mediaType == 0 ? ".hide_music" : ".hide_video";
    String data = IoUtils.readText(new File(HIDE_DIR, fileName));
    try {
      JSONArray jsonArray = new JSONArray(data);
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject jsonObject = jsonArray.getJSONObject(i);
        MediaItem mediaItem = new MediaItem();
        // JSON keys pair with setters exactly as below, e.g. "size" feeds setSize and "width"
        // feeds setWidth. saveHiddenList writes the same pairs, so change both together.
        mediaItem.setMediaId(jsonObject.optInt("_id", 0));
        // A missing or zero _id is replaced by getMediaKind(), which is read before setMediaType
        // runs below.
        if (mediaItem.getMediaId() == 0) {
          mediaItem.setMediaId(mediaItem.getMediaKind());
        }
        mediaItem.setTitle(jsonObject.optString("title", "unknown"));
        mediaItem.setArtist(jsonObject.optString("artist", "unknown"));
        mediaItem.setPath(jsonObject.optString("path", "unknown"));
        mediaItem.setSize(jsonObject.optLong("size", 0));
        mediaItem.setDuration(jsonObject.optInt("duration", 0));
        mediaItem.setAlbum(jsonObject.optString("album", "unknown"));
        mediaItem.setAlbumId(jsonObject.optLong("albumId", 0));
        mediaItem.setGenre(jsonObject.optString("genres", "unknown"));
        mediaItem.setYear(jsonObject.optInt("year", 0));
        // No default is given for these three keys: under org.json a missing key yields an empty
        // string for the two paths and 0 for track.
        mediaItem.setCoverPath(jsonObject.optString("albumNetPath"));
        mediaItem.setLrcPath(jsonObject.optString("lrcPath"));
        mediaItem.setTrack(jsonObject.optInt("track"));
        mediaItem.setDate(jsonObject.optLong("dateTaken", 0));
        mediaItem.setWidth(jsonObject.optInt("width", 0));
        mediaItem.setHeight(jsonObject.optInt("height", 0));
        mediaItem.setPlayTime(jsonObject.optLong("recentPlayTime", 0));
        mediaItem.setStartTime(jsonObject.optInt("rememberTime", 0));
        mediaItem.setChecked(true);
        // The caller's type is set first and may then be overridden. For example, loading list 0,
        // an entry whose isVideo() holds with width 1920 and height 1080 ends as type 1. Audio
        // with a non-empty album and artist ends as type 0.
        mediaItem.setMediaType(mediaType);
        if (mediaItem.isVideo() && mediaItem.getWidth() > 0 && mediaItem.getHeight() > 0) {
          mediaItem.setMediaType(1);
        } else if (mediaItem.isAudio() && !StringUtils.isEmpty(mediaItem.getAlbum()) && !StringUtils.isEmpty(mediaItem.getArtist())) {
          mediaItem.setMediaType(0);
        }

        // Entries whose file no longer exists are skipped, so a later saveHiddenList of this list
        // leaves them out of the file.
        if (FileUtils.exists(mediaItem.getPath())) {
          // A title still at the "unknown" default is rebuilt from the decrypted file name, and
          // date takes the file's last-modified time.
          if (!mediaItem.getPath().equals("unknown") && mediaItem.getTitle().equals("unknown")) {
            File file = new File(mediaItem.getPath());
            mediaItem.setTitle(AESUtil.decrypt(file.getName()));
            mediaItem.setDate(file.lastModified());
          }
          items.add(mediaItem);
        }
      }
    } catch (Exception e) {
      Logger.error("MediaSafe", e);
    }
    return new ArrayList<>(items);
  }

  public static ArrayList<MediaItem> getHiddenMusic() {
    return loadHiddenItems(0);
  }

  public static ArrayList<MediaItem> getHiddenVideos() {
    // Videos are returned sorted by ItemSorter.create(1, -14), while getHiddenMusic keeps file
    // order.
    ItemSorter itemSorter = ItemSorter.create(1, -14);
    ArrayList<MediaItem> hiddenVideos = loadHiddenItems(1);
    itemSorter.sort(hiddenVideos);
    return hiddenVideos;
  }

  /**
   * When the safe-lock password or the security question is missing, the stored number password,
   * pattern password and question are cleared. The selection then goes to HideVideoActivity
   * instead of being moved.
   */
  public static void hide(final Activity activity, List<MediaItem> selectedItems, final int mediaType, boolean fromPlayer) {
    if (!MediaShareUtils.hasSafeLockPassword() || !MediaShareUtils.hasSecurityQuestion()) {
      VideoPrefs.getInstance().setSafeNumberPassword("");
      VideoPrefs.getInstance().setSafePatternPassword("");
      VideoPrefs.getInstance().setSecurityQuestion("");
      // This cast requires selectedItems to be an ArrayList; any other List type throws
      // ClassCastException.
      HideVideoActivity.startWithItems(activity, (ArrayList<MediaItem>) selectedItems);
      return;
    }
    // Loaded once, appended to after each successful move and re-saved each time, as in unhide.
    final List<MediaItem> hiddenList = mediaType == 0 ? getHiddenMusic() : getHiddenVideos();
    List<DataItem<? extends MediaData>> privacyMoveData
            = CollectionUtils.transform(selectedItems, new CollectionUtils.Mapper<MediaItem, DataItem<? extends MediaData>>() {
      @Override
      public DataItem<? extends MediaData> apply(MediaItem mediaItem) {
        String newName = HiddenPathUtils.getHiddenPath(mediaItem.getPath());
        return new MoveItem<>(new MediaUriSource(mediaItem, newName));
      }
    });

    Operation privacyMoveTask = new Operation(activity, privacyMoveData);
    privacyMoveTask.setDialog(new MessageDialog(activity.getString(R.string.video_hide_message)));
    privacyMoveTask.setListener(new OperationListener() {
      @Override
      public void onStart(Context context, DataItem<? extends MediaData> data) {
      }

      @Override
      public void onFinish(Context context, DataItem<? extends MediaData> data, boolean success) {
        if (success) {
          MediaUriSource source = (MediaUriSource) data.getData();
          MediaItem mediaItem = source.getMediaItem();
          // The saved entry is a copy carrying the hidden path; the original keeps its old path
          // for the MediaDao and queue calls below.
          MediaItem newItem = new MediaItem(mediaItem);
          newItem.setPath(source.getDisplayName());
          hiddenList.add(newItem);
          saveHiddenList(hiddenList, mediaType);
          List<MediaItem> deleteList = PlayerItemHelper.asList(mediaItem);
          MediaDao.insertMediaItems(deleteList, true);
          PlayerQueue.QueueResult config = AudioController.getInstance().replaceQueueAndPlay(deleteList);
          if (config == null || !config.isQueueChanged()) {
            AudioController.getInstance().notifyMusicListChanged();
          }
          // The scan notices report the old path as removed and the hidden path as added.
          MediaScanHelper.getInstance().notifyRemoved(source.getPath());
          MediaScanHelper.getInstance().notifyAdded(source.getDisplayName());
        }
      }
    });
    privacyMoveTask.setCompletionListener(new Operation.CompletionListener() {

      public void onComplete(List<DataItem<? extends MediaData>> data, int resultCode) {
        // Uses the same success test as unhide: non-null data and a resultCode above zero.
        ToastUtils.show(activity, data != null && resultCode > 0 ? R.string.video_hide_success : R.string.video_hide_error);
      }
    });
    TaskRunner.getInstance().submit(privacyMoveTask);
  }

  /**
   * Renames one item, and item itself is not edited here. On success a copy gets the new path and
   * a title from FileUtils.getBaseName of that path. updateMediaItem's replacer then copies that
   * copy onto the queue entry for item. A failed rename shows only the error toast.
   */
  public static void renameMedia(final Context context, final MediaItem item, String newName) {
    List<DataItem<? extends MediaData>> dataItems = new ArrayList<>();
    dataItems.add(new RenameItem(new MediaUriSource(item, newName)));
    Operation renameOperation = new Operation(context, dataItems);
    renameOperation.setDialog(new DefaultDialog());
    renameOperation.setListener(new OperationListener() {
      @Override
      public void onStart(Context context, DataItem<? extends MediaData> data) {
      }

      @Override
      public void onFinish(Context context, DataItem<? extends MediaData> data, boolean success) {
        if (success) {
          MediaUriSource source = (MediaUriSource) data.getData();
          final MediaItem newItem = new MediaItem(item);
          newItem.setPath(source.getDisplayName());
          newItem.setTitle(FileUtils.getBaseName(source.getDisplayName()));
          MediaDao.deleteMediaItems(PlayerItemHelper.asList(newItem));
          MediaScanHelper.getInstance().notifyRenamed(((MediaUriProvider) data.getData()).getPath(), source.getDisplayName());
          AudioController.getInstance().updateMediaItem(item, new PlayerQueue.ItemReplacer<MediaItem>() {
            @Override
            public void replace(MediaItem mediaItem, MediaItem item) {
              mediaItem.copyFrom(newItem);
            }
          });
          AudioController.getInstance().notifyMusicListChanged();
          ToastUtils.show(context, R.string.rename_success);
        } else {
          ToastUtils.show(context, R.string.video_rename_error);
        }
      }
    });
    TaskRunner.getInstance().submit(renameOperation);
  }

  /**
   * Moves every item that MediaDao.searchMediaItems(1, src) returns to the path
   * PathUtils.replaceParent builds from src and dest. For each item, onFinish stores the new path
   * in extraInfo and updates the scan notice and MediaDao. At completion the queue entries take
   * their paths from that extraInfo.
   */
  public static void renameFolder(final Context context, final String src, final String dest) {
    List<DataItem<? extends MediaData>> dataItems
            = CollectionUtils.transform(MediaDao.searchMediaItems(1, src), new CollectionUtils.Mapper<MediaItem, DataItem<? extends MediaData>>() {
      @Override
      public DataItem<? extends MediaData> apply(MediaItem mediaItem) {
        String newPath = PathUtils.replaceParent(mediaItem.getPath(), src, dest);
        return new FolderRenameItem<>(new MediaUriSource(mediaItem, newPath));
      }
    });
    Operation renameOperation = new Operation(context, dataItems);
    renameOperation.setListener(new OperationListener() {
      @Override
      public void onStart(Context context, DataItem<? extends MediaData> data) {
      }

      @Override
      public void onFinish(Context context, DataItem<? extends MediaData> data, boolean success) {
        if (success) {
          MediaUriSource source = (MediaUriSource) data.getData();
          MediaItem updateItem = source.getMediaItem();
          String newPath = source.getDisplayName();
          updateItem.setExtraInfo(newPath);
          MediaScanHelper.getInstance().notifyRenamed(source.getPath(), newPath);
          MediaDao.renameMediaItem(updateItem, newPath);
        }
      }
    });
    renameOperation.setCompletionListener(new Operation.CompletionListener() {

      public void onComplete(List<DataItem<? extends MediaData>> data, int resultCode) {
        // Success needs non-null data and a resultCode above zero, as elsewhere; the items are
        // then unwrapped from their MediaUriSource wrappers.
        if (data != null && resultCode > 0) {
          ToastUtils.show(context, R.string.rename_success);
          List<MediaItem> items = CollectionUtils.transform(data, new CollectionUtils.Mapper<DataItem<? extends MediaData>, MediaItem>() {
            @Override
            public MediaItem apply(DataItem<? extends MediaData> dataItem) {
              return ((MediaUriSource) dataItem.getData()).getMediaItem();
            }
          });
          AudioController.getInstance().updateMediaItemsWith(items, new PlayerQueue.ItemReplacer<MediaItem>() {
            @Override
            public void replace(MediaItem mediaItem, MediaItem item) {
              mediaItem.setPath(item.getExtraInfo());
            }
          });
          AudioController.getInstance().notifyMusicListChanged();
        } else {
          ToastUtils.show(context, R.string.video_rename_error);
        }
      }
    });
    TaskRunner.getInstance().submit(renameOperation);
  }

  /**
   * The anonymous provider gives RenameItem the lyric's current path, newName as display name and
   * a null uri. LyricRenameCallback handles the result, and LyricRenameRunnable later stores
   * newName as the lyric's whole path.
   */
  public static void renameLyric(final Context context, final VideoLyricFile lyricFile, final String newName) {
    List<DataItem<? extends MediaData>> dataItems = new ArrayList<>();
    MediaUriProvider mediaUriProvider = new MediaUriProvider() {
      @Override
      public Uri getUri(int volume) {
        return null;
      }

      @Override
      public String getDisplayName() {
        return newName;
      }

      @Override
      public String getPath() {
        return lyricFile.getPath();
      }
    };
    dataItems.add(new RenameItem(mediaUriProvider));
    Operation renameOperation = new Operation(context, dataItems);
    renameOperation.setDialog(new DefaultDialog());
    renameOperation.setListener(new LyricRenameCallback(lyricFile, newName));
    TaskRunner.getInstance().submit(renameOperation);
  }

  /**
   * Rebuilds the file's content from the full list. mediaType 0 writes .hide_music and any other
   * value writes .hide_video. Exceptions are only logged, so callers get no failure signal.
   */
  public static void saveHiddenList(List<MediaItem> hiddenItems, int mediaType) {
    try {
      JSONArray jsonArray = new JSONArray();
      for (MediaItem mediaItem : hiddenItems) {
        // Keys must match the pairs read in loadHiddenItems, e.g. getSize is stored under
        // "size".
        JSONObject jsonObject = new JSONObject();
        // mediaType and checked state are not written; loadHiddenItems sets the type from the list
        // being read and marks every entry checked.
        jsonObject.put("_id", mediaItem.getMediaId());
        jsonObject.put("title", mediaItem.getTitle());
        jsonObject.put("artist", mediaItem.getArtist());
        jsonObject.put("path", mediaItem.getPath());
        jsonObject.put("size", mediaItem.getSize());
        jsonObject.put("duration", mediaItem.getDuration());
        jsonObject.put("album", mediaItem.getAlbum());
        jsonObject.put("albumId", mediaItem.getAlbumId());
        jsonObject.put("genres", mediaItem.getGenre());
        jsonObject.put("year", mediaItem.getYear());
        jsonObject.put("albumNetPath", mediaItem.getCoverPath());
        jsonObject.put("lrcPath", mediaItem.getLrcPath());
        jsonObject.put("track", mediaItem.getTrack());
        jsonObject.put("recentPlayTime", mediaItem.getPlayTime());
        jsonObject.put("rememberTime", mediaItem.getStartTime());
        jsonObject.put("dateTaken", mediaItem.getDate());
        jsonObject.put("width", mediaItem.getWidth());
        jsonObject.put("height", mediaItem.getHeight());
        jsonArray.put(jsonObject);
      }
      String fileName = mediaType == 0 ? ".hide_music" : ".hide_video";
      File file = new File(HIDE_DIR, fileName);
      FileUtils.prepareFile(file.getAbsolutePath(), false);
      IoUtils.writeText(jsonArray.toString(), file, false);
    } catch (Exception e) {
      Logger.error("MediaSafe", e);
    }
  }
}
