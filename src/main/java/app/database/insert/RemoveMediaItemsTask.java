/*
 * Removes items from the library in one transaction: either the mediatbl row is deleted or the
 * item is hidden, and in both cases its playlist_map links are removed.
 */
package app.database.insert;

import android.database.sqlite.SQLiteDatabase;

import app.database.DbTask;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.List;

public class RemoveMediaItemsTask implements DbTask<Boolean> {
	private List<MediaItem> mediaItems;
	private boolean removeFile;

	public RemoveMediaItemsTask(List<MediaItem> mediaItems, boolean removeFile) {
		this.mediaItems = mediaItems;
		this.removeFile = removeFile;
	}

	@Override
	public boolean isTransactional() {
		return true;
	}

	@Override
	public Boolean run(SQLiteDatabase db) {
		String sql;
		if (removeFile) {
			// Deletes a row only when both its _id (the item's status) and its path match.
			sql = "DELETE FROM mediatbl WHERE _id = ? and path = ? ";
		} else {
			// Hiding sets show to 0, and the item's status is appended as the _id.
			sql = "UPDATE mediatbl SET show = 0 WHERE _id = ";
		}
		for (MediaItem item : mediaItems) {
			if (removeFile) {
				db.execSQL(sql, new String[]{String.valueOf(item.getStatus()), item.getPath()});
			} else {
				db.execSQL(sql + item.getStatus());
			}
			// Runs in both modes, so hidden items also lose their playlist links.
			db.execSQL("DELETE FROM playlist_map WHERE m_id = " + item.getStatus());
		}
		return true;
	}
}
