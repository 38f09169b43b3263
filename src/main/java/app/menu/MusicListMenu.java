/*
 * Overflow popup for a library list whose kind is the type code given to the constructor. The type
 * decides which items are built and which sort popup opens. Each follow-up popup is created on
 * click, after this one is dismissed.
 */
package app.menu;

import android.widget.AdapterView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.player.module.AudioController;

import app.music.util.MusicSetUtil;
import app.base.popup.ListPopupMenu;
import app.base.popup.MenuItem2;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class MusicListMenu extends ListPopupMenu<BaseActivity> implements AdapterView.OnItemClickListener {
    /**
     * Type code fixed at construction and read by both item building and click handling.
     */
    private int type;

    public MusicListMenu(BaseActivity activity, int type) {
        super(activity, false);
        this.type = type;
        initMenu();
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        dismiss();
        switch (item.getId()) {
            case R.string.view_as:
                // Follow-up popups open where this menu was shown.
                new ViewModeDialog(activity, type).show(anchorView);
                break;
            case R.string.shuffle_all:
                // Shuffles a new set of all tracks, whatever the type.
                AudioController.getInstance().shufflePlay(MusicSetUtil.newTracksSet(activity), null);
                break;
            case R.string.sort_by:
                // Type -5 opens album sorting, -4 artist, -6 playlist and -8 genre; any other type
                // opens nothing.
                if (type == -5) {
                    new AlbumSortMenu(activity).show(anchorView);
                } else if (type == -4) {
                    new ArtistSortMenu(activity).show(anchorView);
                } else if (type == -6) {
                    new PlaylistSortMenu(activity).show(anchorView);
                } else if (type == -8) {
                    new GenreSortMenu(activity).show(anchorView);
                }
                break;
        }
    }

    @Override
    protected List<MenuItem2> createMenuItems() {
        List<MenuItem2> menuItems = new ArrayList<>();
        // Types -5, -8 and -4 get shuffle, view as and sort by, and -6 gets no view as; any other
        // type gets an empty list.
        switch (type) {
            case -5:
            case -8:
            case -4:
                menuItems.add(MenuItem2.create(R.string.shuffle_all));
                menuItems.add(MenuItem2.createSubmenu(R.string.view_as));
                menuItems.add(MenuItem2.createSubmenu(R.string.sort_by));
                break;

            case -6:
                menuItems.add(MenuItem2.create(R.string.shuffle_all));
                menuItems.add(MenuItem2.createSubmenu(R.string.sort_by));
                break;
        }
        return menuItems;
    }
}
