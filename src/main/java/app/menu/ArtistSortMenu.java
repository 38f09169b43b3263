/*
 * Popup menu that shows and changes the stored artist ordering. createMenuItems marks the entry
 * that matches the saved style key and reverse flag. onMenuItemClick turns the clicked string id
 * into a style key for applySort, which saves both values through MusicPreferences and then calls
 * AudioController.notifyPlaylistChanged.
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

public class ArtistSortMenu extends ListPopupMenu<BaseActivity> implements AdapterView.OnItemClickListener {
    public ArtistSortMenu(BaseActivity baseActivity) {
        super(baseActivity, true);
    }

    @Override
    protected void onMenuItemClick(MenuItem2 menuItem) {
        // Dismissing first means the popup is gone before any preference is written.
        dismiss();
        int id = menuItem.getId();
        if (id == R.string.sort_title) {
            applySort("artist", false);
        } else if (id == R.string.sort_title_reverse) {
            applySort("artist", true);
        } else if (id == R.string.sort_track_number) {
            applySort("music_count", false);
        } else if (id ==R.string.sort_album_number) {
            applySort("album_count", false);
        } else if (id == R.string.sort_reverse_all) {
            // The style is left as saved; only the current reverse flag is inverted, e.g. false is
            // stored as true.
            applySort(null, !MusicPreferences.getInstance().isArtistSortReverse());
        }
    }

    /**
     * Every item except the reversed title passes false. Picking "album_count" after reversing
     * therefore also clears reverse.
     */
    private void applySort(String sortStyle, boolean sortReverse) {
        if (sortStyle != null) {
            MusicPreferences.getInstance().setArtistSortStyle(sortStyle);
        }
        MusicPreferences.getInstance().setArtistSortReverse(sortReverse);
        AudioController.getInstance().notifyPlaylistChanged();
    }
    @Override
    protected List<MenuItem2> createMenuItems() {
        String sortStyle = MusicPreferences.getInstance().getArtistSortStyle();
        boolean sortReverse = MusicPreferences.getInstance().isArtistSortReverse();
        ArrayList<MenuItem2> itemArrayList = new ArrayList();
        itemArrayList.add(MenuItem2.createHeader(R.string.sort_by));
        // The title pair tests reverse to tell ascending from descending. The two count entries
        // are checked on the style key only.
        itemArrayList.add(MenuItem2.checkItem(R.string.sort_title, "artist".equals(sortStyle) && !sortReverse));
        itemArrayList.add(MenuItem2.checkItem(R.string.sort_title_reverse, "artist".equals(sortStyle) && sortReverse));
        itemArrayList.add(MenuItem2.checkItem(R.string.sort_track_number, "music_count".equals(sortStyle)));
        itemArrayList.add(MenuItem2.checkItem(R.string.sort_album_number, "album_count".equals(sortStyle)));
        itemArrayList.add(MenuItem2.create(R.string.sort_reverse_all));
        return itemArrayList;
    }

}
