/*
 * Callback run on each media mount, unmount or shared broadcast, once added through
 * StorageHelper.addListener.
 */
package com.lb.library.storage;

public interface StorageListener {
	
	void onStorageChanged();

}
