/*
 * Popup menu that shows and changes the stored playlist ordering, with style keys "name", "amount"
 * and "date". The keys are kept through MusicPreferences' folder sort getters and setters.
 * applySort writes the style and the reverse flag, then calls
 * AudioController.notifyPlaylistChanged, and createMenuItems reads the same two values back to
 * place the check marks.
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

public class PlaylistSortMenu extends ListPopupMenu<BaseActivity> implements AdapterView.OnItemClickListener {
    public PlaylistSortMenu(BaseActivity baseActivity) {
        super(baseActivity, true);
    }

    @Override
    protected void onMenuItemClick(MenuItem2 menuItem) {
        // The popup closes on every click. An id outside the five sort entries, such as the
        // header, changes nothing.
        dismiss();
        int id = menuItem.getId();
        if (id == R.string.sort_title) {
            applySort("name", false);
        } else if (id == R.string.sort_title_reverse) {
            applySort("name", true);
        } else if (id == R.string.sort_track_number) {
            applySort("amount", false);
        } else if (id == R.string.sort_add_time) {
            applySort("date", false);
        } else if (id == R.string.sort_reverse_all) {
            // A null style leaves "name", "amount" or "date" as saved and only inverts the reverse
            // flag.
            applySort(null, !MusicPreferences.getInstance().isFolderSortReverse());
        }
    }
    /**
     * Every branch except the reversed title passes false, so choosing "amount" or "date" always
     * stores reverse off.
     */
    private void applySort(String sortStyle, boolean sortReverse) {
        if (sortStyle != null) {
            MusicPreferences.getInstance().setFolderSortStyle(sortStyle);
        }
        MusicPreferences.getInstance().setFolderSortReverse(sortReverse);
        AudioController.getInstance().notifyPlaylistChanged();
    }
    @Override
    protected List<MenuItem2> createMenuItems() {
        String sortStyle = MusicPreferences.getInstance().getFolderSortStyle();
        boolean sortReverse = MusicPreferences.getInstance().isFolderSortReverse();
        ArrayList<MenuItem2> itemArrayList = new ArrayList();
        itemArrayList.add(MenuItem2.createHeader(R.string.sort_by));
        // Only the title pair checks reverse. "amount" and "date" show checked on the style key
        // alone, even with reverse on.
        itemArrayList.add(MenuItem2.checkItem(R.string.sort_title, "name".equals(sortStyle) && !sortReverse));
        itemArrayList.add(MenuItem2.checkItem(R.string.sort_title_reverse, "name".equals(sortStyle) && sortReverse));
        itemArrayList.add(MenuItem2.checkItem(R.string.sort_track_number, "amount".equals(sortStyle)));
        itemArrayList.add(MenuItem2.checkItem(R.string.sort_add_time, "date".equals(sortStyle)));
        itemArrayList.add(MenuItem2.create(R.string.sort_reverse_all));
        return itemArrayList;
    }

}
