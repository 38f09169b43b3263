/*
 * A popup menu for choosing how playlists are ordered. createMenuItems reads the stored style and
 * reverse flag from MusicPreferences to check the matching item. A click maps the item's string id
 * to a style name, stores it through savePlaylistSort and tells AudioController the playlists
 * changed. The style is one of "default", "name", "amount" or "date", kept beside a separate
 * boolean for reverse order.
 */
package app.menu;

import android.widget.AdapterView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.player.module.AudioController;

import app.music.util.MusicPreferences;

import app.base.popup.ListPopupMenu;
import app.base.popup.MenuItem2;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class PlaylistSortDialog extends ListPopupMenu<BaseActivity> implements AdapterView.OnItemClickListener {
	public PlaylistSortDialog(BaseActivity baseActivity) {
		super(baseActivity, true);
	}

	@Override
	protected void onMenuItemClick(MenuItem2 menuItem) {
		// The menu closes before the choice is saved, so it also closes for an id that no branch
		// matches.
		dismiss();
		int id = menuItem.getId();
		if (id == R.string.sort_default) {
			// Every plain style choice writes reverse as false, so picking one after a reverse
			// clears it; only the title-reverse item stores true.
			savePlaylistSort("default", false);
		} else if (id == R.string.sort_title) {
			savePlaylistSort("name", false);
		} else if (id == R.string.sort_title_reverse) {
			savePlaylistSort("name", true);
		} else if (id == R.string.sort_track_number) {
			savePlaylistSort("amount", false);
		} else if (id == R.string.sort_add_time) {
			savePlaylistSort("date", false);
		} else if (id == R.string.sort_reverse_all) {
			// A null style keeps the stored style and only flips the reverse flag. The default
			// false must match the one in createMenuItems.
			savePlaylistSort(null, !MusicPreferences.getInstance().getBoolean("playlist_sort_reverse", false));
		}
	}

	@Override
	protected List<MenuItem2> createMenuItems() {
		// Key names and defaults must stay in step with onMenuItemClick and savePlaylistSort, or the
		// checked option and the saved value disagree.
		String sortStyle = MusicPreferences.getInstance().getString("playlist_sort", "default");
		boolean isReverse = MusicPreferences.getInstance().getBoolean("playlist_sort_reverse", false);
		List<MenuItem2> list = new ArrayList<>();
		list.add(MenuItem2.createHeader(R.string.sort_by));
		list.add(MenuItem2.checkItem(R.string.sort_default, "default".equals(sortStyle)));
		// Only the two title items look at the reverse flag; the other styles stay checked whether
		// or not the order is reversed.
		list.add(MenuItem2.checkItem(R.string.sort_title, "name".equals(sortStyle) && !isReverse));
		list.add(MenuItem2.checkItem(R.string.sort_title_reverse, "name".equals(sortStyle) && isReverse));
		list.add(MenuItem2.checkItem(R.string.sort_add_time, "date".equals(sortStyle)));
		list.add(MenuItem2.checkItem(R.string.sort_track_number, "amount".equals(sortStyle)));
		list.add(MenuItem2.create(R.string.sort_reverse_all));
		return list;
	}

	private void savePlaylistSort(String sortStyle, boolean isReverse) {
		if (sortStyle != null) {
			MusicPreferences.getInstance().putString("playlist_sort", sortStyle);
		}
		MusicPreferences.getInstance().putBoolean("playlist_sort_reverse", isReverse);
		AudioController.getInstance().notifyPlaylistChanged();
	}
}
