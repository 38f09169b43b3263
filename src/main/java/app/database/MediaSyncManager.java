/*
 * Brings the app's media database in line with the device's video files and audio playlists.
 * scheduleScan runs syncMediaLibrary on a single background thread. syncMediaLibrary takes the
 * stored items and the videos that queryVideos reads from the media store, matches them by path,
 * and sorts them into new, changed and missing lists for MediaDao. It then reads new playlists
 * through syncPlaylists, using a stored time mark so that each run only reads playlists added
 * since the last one. If any list was non-empty, the audio queue is refilled.
 */
package app.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.lb.library.AppHolder;
import com.lb.library.CloseUtils;
import com.lb.library.CollectionUtils;
import com.lb.library.FileUtils;
import com.lb.library.Logger;

import app.video.util.VideoPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MediaSyncManager {
	/**
	 * Volatile, so the double-checked locking in getInstance never hands out a half-built
	 * instance.
	 */
	private static volatile MediaSyncManager instance;
	private boolean registered = false;
	private final MediaStoreObserver mediaObserver = new MediaStoreObserver();
	private final LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
	/**
	 * One core and one max thread on an unbounded queue: scans run one at a time, in order, and
	 * extra tasks wait in taskQueue.
	 */
	private final Executor executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, taskQueue);

	/**
	 * Has no fields; syncMediaLibrary returns a fresh, empty instance on every path.
	 */
	public static class SyncResult {
	}

	private MediaSyncManager() {
	}

	/**
	 * Reads playlists added after the stored sync time and skips names that MediaDao already has
	 * or that repeat within this run. For each one, it keeps the member audio ids that appear in
	 * the list from MediaDao.getMediaItemsInSet and passes them to MediaDao.countMediaItems with
	 * the stored set's key.
	 */
	private void syncPlaylists(Context context) {
		Cursor cursor = null;
		Cursor cursor2 = null;
		ArrayList<MediaSet> arrayList = new ArrayList<>();
		long newSync = VideoPrefs.getInstance().getPlaylistSyncTime();
		long last;
		try {
			cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[]{BaseColumns._ID, MediaStore.Audio.PlaylistsColumns.NAME, MediaStore.Audio.PlaylistsColumns.DATE_ADDED}, "date_added>" + newSync, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					MediaSet playlist = new MediaSet();
					playlist.setKey(cursor.getInt(0));
					playlist.setName(cursor.getString(1));
					last = cursor.getLong(2);
					// The mark moves to the newest date seen. For example, with a stored value of
					// 1000 and rows dated 1200 and 1100, 1200 is saved.
					newSync = Math.max(last, newSync);
					if (!MediaDao.hasMediaSetNamed(playlist.getName())) {
						if (!containsSet(arrayList, playlist)) {
							arrayList.add(playlist);
						}
					}
				}
			}
			// Saved before members are read, so a failure later in this method does not make these
			// playlists be read again on the next run.
			VideoPrefs.getInstance().setPlaylistSyncTime(newSync);
			if (!arrayList.isEmpty()) {
				List<MediaItem> syncIds = new ArrayList<>();
				List<MediaItem> mediaItems1 = MediaDao.getMediaItemsInSet(0, new MediaSet(-1), false);
				String[] proj = {MediaStore.Audio.Playlists.Members.AUDIO_ID};
				int setId;
				Iterator<MediaSet> iterator = arrayList.iterator();
				while (iterator.hasNext()) {
					MediaSet mediaSet = iterator.next();
					setId = MediaDao.getMediaSet(mediaSet.getName()).getKey();
					syncIds.clear();
					Uri contentUri = MediaStore.Audio.Playlists.Members.getContentUri("external", mediaSet.getKey());
					cursor2 = context.getContentResolver().query(contentUri, proj, null, null, null);
					if (cursor2 != null) {
						while (cursor2.moveToNext()) {
							MediaItem mediaItem = new MediaItem();
							mediaItem.setMediaId(cursor2.getInt(0));
							if (mediaItems1.contains(mediaItem)) {
								syncIds.add(mediaItem);
							}
						}
						MediaDao.countMediaItems(setId, syncIds);
						// Closed inside the loop because the variable is reassigned for each
						// playlist; the finally block only sees the last one.
						cursor2.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CloseUtils.close(cursor, null);
			CloseUtils.close(cursor2, null);
		}
	}

	/**
	 * Matches by name only. A set whose name is null never matches, so every null-named set is
	 * kept.
	 */
	private static boolean containsSet(ArrayList<MediaSet> arrayList, MediaSet mediaSet) {
		for (MediaSet mediaSet2 : arrayList) {
			if (mediaSet2.getName() != null && mediaSet2.getName().equals(mediaSet.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Linear scan that returns the first stored item whose path equals the given one, or null. The
	 * path must be non-null.
	 */
	private MediaItem findItemByPath(List<MediaItem> dbItems, String path) {
		for (MediaItem item : dbItems) {
			if (path.equals(item.getPath())) {
				return item;
			}
		}
		return null;
	}

	public static MediaSyncManager getInstance() {
		if (instance == null) {
			synchronized (MediaSyncManager.class) {
				if (instance == null) {
					instance = new MediaSyncManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns the existing, non-directory video files from the external and internal stores as
	 * media type 1, or null if anything throws.
	 */
	private List<MediaItem> queryVideos(Context context) {
		Cursor cursor = null;
		Cursor cursorVideo = null;
		try {
			final List<MediaItem> videoFiles = new ArrayList<>();
			String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT};
			ContentResolver cr = context.getContentResolver();
			// The size filter is 1024 * 100 = 102400 bytes and is strict, so a file of exactly
			// 102400 bytes is left out.
			cursorVideo = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, " _size > 1024 * 100", null, null);
			Cursor cursorVideo2 = cr.query(MediaStore.Video.Media.INTERNAL_CONTENT_URI, projection, " _size > 1024 * 100", null, null);
			cursor = new MergeCursor(new Cursor[]{cursorVideo, cursorVideo2});
			while (cursor.moveToNext()) {
				MediaItem videoFile = new MediaItem();
				videoFile.setPath(cursor.getString(2));
				File file = new File(videoFile.getPath());
				if (file.isDirectory()) {
					continue;
				}
				if (!file.exists()) {
					continue;
				}
				// The date comes from the file's own last-modified time, not from the store, and
				// is one of the values syncMediaLibrary compares.
				videoFile.setDate(file.lastModified());
				videoFile.setMediaId(cursor.getInt(0));
				videoFile.setTitle(FileUtils.getBaseName(videoFile.getPath()));
				videoFile.setSize(cursor.getLong(3));
				videoFile.setDuration(cursor.getInt(4));
				videoFile.setMediaType(1);
				videoFile.setWidth(cursor.getInt(5));
				videoFile.setHeight(cursor.getInt(6));
				videoFiles.add(videoFile);
			}
			return videoFiles;
		} catch (Exception e) {
			Logger.error("SourceSyncManager", e);
			return null;
		} finally {
			// Closes the merged cursor, or the external cursor alone if the merge was never built.
			CloseUtils.close(cursor != null ? cursor : cursorVideo);
		}
	}

	public void scheduleScan() {
		synchronized (executor) {
			// Drops scans that are waiting but not yet started, so at most one stays queued behind
			// a running one. The lock keeps the clear and the enqueue together.
			taskQueue.clear();
			executor.execute(new ScanTask(AppHolder.getInstance().getContext()));
		}
	}

	private class ScanTask implements Runnable {
		private Context context;

		ScanTask(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			MediaSyncManager.this.syncMediaLibrary(context);
		}
	}

	/**
	 * Returns true when no file exists at the item's path.
	 */
	private class MissingFileFilter implements CollectionUtils.Predicate<MediaItem> {
		@Override
		public boolean test(MediaItem filename) {
			return !FileUtils.exists(filename.getPath());
		}
	}

	/**
	 * Runs on the executor thread when started through scheduleScan. It stops early if external
	 * storage is not mounted or if the video query fails.
	 */
	public SyncResult syncMediaLibrary(Context context) {

		SyncResult result = new SyncResult();
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return result;
		}

		List<MediaItem> dbMediaItems = MediaDao.getMediaItems(true);
		List<MediaItem> addNews = new ArrayList<>();
		List<MediaItem> changeNews = new ArrayList<>();
		List<MediaItem> deletes = new ArrayList<>();
		//查找本地不存在的音频文件
		CollectionUtils.filter(dbMediaItems, deletes, new MissingFileFilter());

		//添加数据库中没有的音频
		List<MediaItem> storeMediaVideos = queryVideos(context);
		if (storeMediaVideos == null) {
			return result;
		}
		int size = storeMediaVideos.size();
		for (MediaItem item : storeMediaVideos) {
			// Files are matched to stored items by path. A match counts as changed when its media
			// id, its date value or its title differs. The stored title must be non-null.
			MediaItem trackFile = findItemByPath(dbMediaItems, item.getPath());
			if (trackFile == null) {
				addNews.add(item);
			} else {
				if (trackFile.getMediaId() != item.getMediaId() || trackFile.getDate() != item.getDate() || !trackFile.getTitle().equals(item.getTitle())) {
					// The changed copy takes the stored item's status before it is handed to
					// MediaDao.
					item.setStatus(trackFile.getStatus());
					changeNews.add(item);
				}
			}
		}

		List<MediaItem> updates = addNews;
		int addSize = updates.size();
		int deleteSize = changeNews.size();

		// New items go to containsMediaItems, changed ones to deleteMediaItems, and missing ones
		// to insertMediaItems with true. Each call is skipped when its list is empty.
		if (!updates.isEmpty()) {
			MediaDao.containsMediaItems(updates);
		}

		if (!changeNews.isEmpty()) {
			MediaDao.deleteMediaItems(changeNews);
		}

		if (!deletes.isEmpty()) {
			MediaDao.insertMediaItems(deletes, true);
		}

		// 同步歌单
		syncPlaylists(context);
		// 音频发生改变，重新排队
		if (!deletes.isEmpty() || !updates.isEmpty() || !changeNews.isEmpty()) {
			// Refills the audio queue from MediaDao.getMediaItems(false) only when one of the
			// three lists had entries.
			AudioController.getInstance().addToQueue(MediaDao.getMediaItems(false));
		}

		return result;
	}

	public void unregisterObserver(Context context) {
		// The flag is cleared before unregistering, and nothing happens unless it was set.
		if (registered) {
			registered = false;
			context.getContentResolver().unregisterContentObserver(mediaObserver);
		}
	}
}
