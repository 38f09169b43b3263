/*
 * Lists mounted storage volume paths with primary storage first, and notifies listeners when media
 * is mounted, unmounted or shared. The list is cached in mountedVolumes but reused only while a
 * broadcast receiver is registered. That receiver clears the cache on each media event, and it is
 * registered on the first addListener and unregistered when the last listener is removed. All
 * state is static.
 */
package com.lb.library.storage;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.storage.StorageManager;

import com.lb.library.AppHolder;
import com.lb.library.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StorageHelper {

	private static final List<String> mountedVolumes = new ArrayList<String>(2);

	/**
	 * Returns a new list on each call, so callers may modify it. Paths come from StorageManager's
	 * getVolumePaths and getVolumeState, looked up by reflection. If reflection fails before any
	 * mounted path is found, the list holds only the primary path.
	 */
	public static List<String> getVolumePaths(final Context context) {
		List<String> volumes;
		if (!mountedVolumes.isEmpty() && receiver != null) {
			volumes = new ArrayList<String>(mountedVolumes);
		} else {
			volumes = new ArrayList<String>();
			StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			try {
				Method getVolumePathsMethod = storageManager.getClass().getMethod("getVolumePaths");
				String[] volumePaths = (String[]) getVolumePathsMethod.invoke(storageManager);
				if (volumePaths != null) {
					Method getVolumeStateMethod = storageManager.getClass().getMethod("getVolumeState", String.class);
					for (String volumePath : volumePaths) {
						String state = (String) getVolumeStateMethod.invoke(storageManager, volumePath);
						if ("mounted".equals(state)) {
							volumes.add(volumePath);
						}
					}
				}
			} catch (Exception e) {
				Logger.error("FileUtil", e);
			}
			String primaryStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
			if (volumes.isEmpty()) {
				volumes.add(primaryStoragePath);
			} else {
				// Removing and then inserting at index 0 moves the primary path to the front
				// without duplicating it.
				volumes.remove(primaryStoragePath);
				volumes.add(0, primaryStoragePath);
			}
			mountedVolumes.clear();
			mountedVolumes.addAll(volumes);
		}
		return volumes;
	}

	private static StorageBroadcastReceiver receiver;
	private static List<StorageListener> listeners = new ArrayList<StorageListener>();

	public static void addListener(StorageListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
			// The receiver is registered once, for the first listener, and only if the application
			// is available. Otherwise a later addListener with a new listener tries the
			// registration again.
			if (receiver == null) {
				Application application = AppHolder.getInstance().getApplication();
				if (application != null) {
					receiver = new StorageBroadcastReceiver();
					IntentFilter filter = new IntentFilter();
					filter.addAction(Intent.ACTION_MEDIA_SHARED);
					filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
					filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
					// Media broadcasts carry file: URIs, so without this scheme the filter would
					// match none of them.
					filter.addDataScheme("file");
					application.registerReceiver(receiver, filter);
				}
			}
		}
	}

	public static void removeListener(StorageListener listener) {
		// Unregisters only when the last listener is removed. If the application is unavailable,
		// the receiver stays registered and non-null.
		if (listeners.remove(listener) && listeners.size() == 0 && (receiver != null)) {
			Application application = AppHolder.getInstance().getApplication();
			if (application != null) {
				application.unregisterReceiver(receiver);
				receiver = null;
			}
		}

	}

	public static class StorageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Clearing the cache first makes any getVolumePaths call from a listener query
			// StorageManager again.
			mountedVolumes.clear();
			for (StorageListener listener : listeners) {
				listener.onStorageChanged();
			}
		}
	}

}
