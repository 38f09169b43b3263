/*
 * Popup for a batch of selected songs from one set, offering share plus either delete or remove
 * from list. A click dismisses the popup and then either shares directly or builds an action
 * dialog carrying the songs. That dialog is shown after the switch through the activity's fragment
 * manager.
 */
package app.menu;

import android.view.Gravity;
import android.view.View;

import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.music.dialog.action.ActionArgs;
import app.dialog.DialogFactory;
import app.music.util.MusicUtils;
import com.lb.library.DensityUtils;

import app.base.popup.ListPopupMenu;
import app.base.popup.MenuItem2;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class MultiMusicMenu extends ListPopupMenu<BaseActivity> {
    private MusicSet musicSet;
    private List<Music> musicList;

    public MultiMusicMenu(BaseActivity activity, MusicSet musicSet, List<Music> musicList) {
        super(activity, false);
        this.musicSet = musicSet;
        this.musicList = musicList;
        initMenu();
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        dismiss();
        BaseDialogFragment baseDialog = null;
        switch (item.getId()) {
            case R.string.share: {
                // More than one song is shared as a list; otherwise only the first song is shared,
                // so the list must not be empty here.
                boolean more = musicList.size() > 1;
                if (more) {
                    MusicUtils.shareMusicList(activity, musicList);
                } else {
                    MusicUtils.shareMusic(activity, musicList.get(0));
                }
                break;
            }
            case R.string.delete:
                ActionArgs actionArgs = new ActionArgs();
                actionArgs.setMusics(musicList);
                // Action dialog type 1 gets only the songs; type 2 below also gets the set to
                // remove them from.
                baseDialog = DialogFactory.createActionDialog(1, actionArgs);
                break;
            case R.string.remove_from_list:
                actionArgs = new ActionArgs();
                actionArgs.setMusics(musicList);
                actionArgs.setMusicSet(musicSet);
                baseDialog = DialogFactory.createActionDialog(2, actionArgs);
                break;
        }

        if (baseDialog != null) {
            baseDialog.show(activity.getSupportFragmentManager(), null);
        }
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.EditMorePopupAnim;
    }

    @Override
    protected int getGravity() {
        return Gravity.RIGHT | Gravity.TOP;
    }

    @Override
    protected int[] getLocation(View anchor) {
        // The offset is two 48 dp heights plus 10 px, e.g. at 3 px per dp: 10 + 144 * 2 = 298 px.
        int offset = 10 + DensityUtils.dp2px(activity, 48) * 2;
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // x is forced to 0, and y is raised above the anchor's screen position by the offset.
        location[0] = 0;
        location[1] -= offset;
        return location;
    }

    @Override
    protected List<MenuItem2> createMenuItems() {
        List<MenuItem2> menuItems = new ArrayList<>();
        // Sets with id -11, -2 or above 0 get remove from list; every other id gets delete.
        menuItems.add(MenuItem2.create(musicSet.getId() == -11
                || musicSet.getId() == -2 || musicSet.getId() > 0 ? R.string.remove_from_list : R.string.delete));
        menuItems.add(MenuItem2.create(R.string.share));
        return menuItems;
    }
}
