/*
 * Popup menu that shows and changes the stored genre ordering. Unlike the album and artist menus,
 * it goes through MusicPreferences' generic getString, putString, getBoolean and putBoolean with
 * literal keys. applySort writes those keys and then calls AudioController.notifyPlaylistChanged.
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

public class GenreSortMenu extends ListPopupMenu<BaseActivity> implements AdapterView.OnItemClickListener {
    public GenreSortMenu(BaseActivity baseActivity) {
        super(baseActivity, true);
    }

    @Override
    protected void onMenuItemClick(MenuItem2 menuItem) {
        dismiss();
        int id = menuItem.getId();
        if (id ==  R.string.sort_title) {
            applySort("genres", false);
        } else if (id == R.string.sort_title_reverse) {
            applySort("genres", true);
        } else if (id == R.string.sort_track_number) {
            applySort("music_count", false);
        } else if (id == R.string.sort_reverse_all) {
            // The current flag is read with default false, so on first use the toggle stores true.
            applySort(null, !MusicPreferences.getInstance().getBoolean("genre_sort_reverse", false));
        }
    }

    /**
     * The keys "genre_sort" and "genre_sort_reverse" must stay the same here and in
     * createMenuItems, or the check marks will not match what was saved.
     */
    private void applySort(String sortStyle, boolean sortReverse) {
        if (sortStyle != null) {
            MusicPreferences.getInstance().putString("genre_sort", sortStyle);
        }
        MusicPreferences.getInstance().putBoolean("genre_sort_reverse", sortReverse);
        AudioController.getInstance().notifyPlaylistChanged();
    }

    @Override
    protected List<MenuItem2> createMenuItems() {
        // When no style has been saved yet, "genres" is the default, so the plain title entry
        // shows checked on first use.
        String sortStyle = MusicPreferences.getInstance().getString("genre_sort", "genres");
        boolean sortReverse = MusicPreferences.getInstance().getBoolean("genre_sort_reverse", false);
        ArrayList<MenuItem2> itemArrayList = new ArrayList();
        itemArrayList.add(MenuItem2.createHeader(R.string.sort_by));
        itemArrayList.add(MenuItem2.checkItem(R.string.sort_title, "genres".equals(sortStyle) && !sortReverse));
        itemArrayList.add(MenuItem2.checkItem(R.string.sort_title_reverse, "genres".equals(sortStyle) && sortReverse));
        // The count entry ignores the reverse flag when deciding its check mark.
        itemArrayList.add(MenuItem2.checkItem(R.string.sort_track_number, "music_count".equals(sortStyle)));
        itemArrayList.add(MenuItem2.create(R.string.sort_reverse_all));
        return itemArrayList;
    }

}
