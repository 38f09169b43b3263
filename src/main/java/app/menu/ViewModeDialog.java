package app.menu;

import android.widget.AdapterView;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment2;
import com.prisario.music.activity.fragment.LibraryFragment;

import app.music.util.MusicPreferences;

import app.base.popup.ListPopupMenu;
import app.base.popup.MenuItem2;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user switch between list (0) and grid (1).
 */
public class ViewModeDialog extends ListPopupMenu<BaseActivity> implements AdapterView.OnItemClickListener {
	private int viewMode;

	public ViewModeDialog(BaseActivity baseActivity, int viewMode) {
		super(baseActivity, false);
		this.viewMode = viewMode;
		// Runs after viewMode is assigned, because createMenuItems uses it to look up the stored
		// mode.
		initMenu();
	}

	@Override
	protected void onMenuItemClick(MenuItem2 menuItem) {
		dismiss();
		int id = menuItem.getId();
		int viewMode;
		if (id == R.string.view_as_list) {
			viewMode = 0;
		} else if (id == R.string.view_as_grid) {
			viewMode = 1;
		} else {
			// The header and any other id change nothing.
			return;
		}
		applyViewMode(viewMode);
	}

	@Override
	protected List<MenuItem2> createMenuItems() {
		List<MenuItem2> menuItems = new ArrayList<>();
		final int currentViewMode = MusicPreferences.getInstance().getViewAs(this.viewMode);
		menuItems.add(MenuItem2.createHeader(R.string.view_as));
		menuItems.add(MenuItem2.checkItem(R.string.view_as_list, currentViewMode == 0));
		menuItems.add(MenuItem2.checkItem(R.string.view_as_grid, currentViewMode == 1));
		return menuItems;
	}

	/**
	 * The mode is applied only when the host is MainActivity and its current fragment is a
	 * LibraryFragment, which hands it to its current page. Otherwise the choice has no effect, and nothing is written to
	 * MusicPreferences here.
	 */
	private void applyViewMode(int viewMode) {
		BaseActivity activity = this.activity;
		if (activity instanceof MainActivity) {
			BaseFragment2 currentFragment = ((MainActivity) activity).getCurrentFragment();
			if (currentFragment instanceof LibraryFragment) {
				((LibraryFragment) currentFragment).updateCurrentSort(viewMode);
			}
		}
	}
}
