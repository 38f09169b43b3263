/*
 * A popup menu that sets the sort order of songs inside one MusicSet. The style and reverse flag
 * are stored per set id in MusicPreferences, and createMenuItems reads them back to check the
 * matching item. A click maps the item to a style name and passes it to saveSort. For a set with a
 * positive id, saveSort writes the preferences, then rewrites the stored song order in a task
 * handed to BackgroundExecutor, and only then notifies AudioController. Other sets are notified at
 * once.
 */
package app.menu;

import android.widget.AdapterView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;

import app.database2.BackgroundExecutor;
import app.database2.DatabaseManager;
import app.music.util.MusicPreferences;

import app.base.popup.ListPopupMenu;
import app.base.popup.MenuItem2;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class SongSortDialog extends ListPopupMenu<BaseActivity> implements AdapterView.OnItemClickListener {
	/**
	 * The set whose id keys every preference read and write here; it must be non-null before
	 * initMenu runs.
	 */
	private MusicSet musicSet;
	private boolean showHeader;

	public SongSortDialog(BaseActivity activity, MusicSet musicSet) {
		this(activity, musicSet, true);
	}

	public SongSortDialog(BaseActivity activity, MusicSet musicSet, boolean showHeader) {
		super(activity, false);
		this.musicSet = musicSet;
		this.showHeader = showHeader;
		// Runs only after both fields are set, because createMenuItems reads musicSet and showHeader.
		initMenu();
	}

	@Override
	protected void onMenuItemClick(MenuItem2 menuItem) {
		dismiss();
		int id = menuItem.getId();
		if (id == R.string.sort_default) {
			// Track order is only offered for the set with id -5
			if (musicSet.getId() != -5) {
				return;
			}
			saveSort("track", false, musicSet);
		} else if (id == R.string.sort_title) {
			saveSort("title", false, musicSet);
		} else if (id == R.string.sort_title_reverse) {
			saveSort("title", true, musicSet);
		} else if (id == R.string.sort_year) {
			saveSort("year", false, musicSet);
		} else if (id == R.string.sort_artist) {
			saveSort("artist", false, musicSet);
		} else if (id == R.string.sort_album) {
			saveSort("album", false, musicSet);
		} else if (id == R.string.sort_folder) {
			saveSort("folder_path", false, musicSet);
		} else if (id == R.string.sort_add_time) {
			saveSort("date", false, musicSet);
		} else if (id == R.string.sort_reverse) {
			// Reverse flips the set's current flag and keeps its style, by passing a null style to
			// saveSort.
			saveSort(null, !MusicPreferences.getInstance().isSortReverse(this.musicSet.getId()), musicSet);
		}
	}

	@Override
	protected List<MenuItem2> createMenuItems() {
		String sortStyle = MusicPreferences.getInstance().getSortStyle(musicSet.getId());
		boolean isReverse = MusicPreferences.getInstance().isSortReverse(musicSet.getId());
		List<MenuItem2> menuItems = new ArrayList<>();
		// With showHeader false, the list starts directly with the sort options.
		if (showHeader) {
			menuItems.add(MenuItem2.createHeader(R.string.sort_by));
		}
		// Only the set with id -5 offers track order, matching the guard in onMenuItemClick.
		if (musicSet.getId() == -5) {
			menuItems.add(MenuItem2.checkItem(R.string.sort_default, "track".equals(sortStyle)));
		}
		menuItems.add(MenuItem2.checkItem(R.string.sort_title, "title".equals(sortStyle) && !isReverse));
		menuItems.add(MenuItem2.checkItem(R.string.sort_title_reverse, "title".equals(sortStyle) && isReverse));
		menuItems.add(MenuItem2.checkItem(R.string.sort_year, "year".equals(sortStyle)));
		menuItems.add(MenuItem2.checkItem(R.string.sort_artist, "artist".equals(sortStyle)));
		menuItems.add(MenuItem2.checkItem(R.string.sort_album, "album".equals(sortStyle)));
		menuItems.add(MenuItem2.checkItem(R.string.sort_folder, "folder_path".equals(sortStyle)));
		menuItems.add(MenuItem2.checkItem(R.string.sort_add_time, "date".equals(sortStyle)));
		menuItems.add(MenuItem2.create(R.string.sort_reverse));
		return menuItems;
	}

	/**
	 * Static, so it uses only the set passed in and never the dialog's fields.
	 */
	private static void saveSort(String sortStyle, boolean isReverse, final MusicSet musicSet) {
		if (sortStyle != null) {
			MusicPreferences.getInstance().setSortStyle(musicSet.getId(), sortStyle);
		}
		MusicPreferences.getInstance().setSortReverse(musicSet.getId(), isReverse);
		// For example, a set with id 12 is reordered in the database, while the set with id -5, or
		// any id of zero or below, only gets the change notice.
		if (musicSet.getId() > 0) {
			BackgroundExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// Reads the set's songs and writes their order back under the set id, after
					// the preferences above are saved.
					ArrayList<Music> musics = DatabaseManager.getInstance().getPlaylistMusics(musicSet);
					DatabaseManager.getInstance().updatePlaylistOrder(musics, musicSet.getId());
					// The notice follows the database write inside the same task.
					AudioController.getInstance().notifyPlaylistChanged();
				}
			});
		} else {
			AudioController.getInstance().notifyPlaylistChanged();
		}
	}
}
