/*
 * Popup of actions for one song, with the same seven items in a fixed order. A click dismisses the
 * popup and then either acts at once or builds a dialog. Immediate actions go through the player
 * controller, playlist picker, ringtone helper or share helper, while details and delete build a
 * dialog shown after the switch.
 */
package app.menu;

import android.widget.AdapterView;

import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;

import app.dialog.DialogFactory;
import app.dialog.MusicDetailDialog;
import app.music.dialog.action.ActionArgs;
import app.music.util.ClickThrottle;
import app.music.util.MusicUtils;
import app.music.util.RingtoneHelper;
import app.base.popup.ListPopupMenu;
import app.base.popup.MenuItem2;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class MusicMenu extends ListPopupMenu<BaseActivity> implements AdapterView.OnItemClickListener {
    private Music music;

    public MusicMenu(BaseActivity activity, Music music) {
        super(activity, false);
        this.music = music;
        initMenu();
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        // The popup is dismissed before acting, so it is gone even when a dialog or screen
        // follows.
        dismiss();
        BaseDialogFragment baseDialog = null;
        switch (item.getId()) {
            case R.string.operation_play:
                // Plays this song within the controller's current list, fetched with false, using
                // mode 5.
                AudioController.getInstance().setMusicInListWithMode(AudioController.getInstance().getMusicList(false), music, 5);
                break;
            case R.string.add_to_list:
                // The tap is ignored unless ClickThrottle.allowClick() returns true.
                if (ClickThrottle.allowClick())
                    ActivityPlaylistSelect.startWithMusic(activity, music);
                break;
            case R.string.remove:
                // Remove only calls the controller's removeMusic with no dialog, unlike delete
                // below, which opens action dialog type 1 with the song.
                AudioController.getInstance().removeMusic(music);
                break;
            case R.string.dlg_ringtone_2:
                RingtoneHelper.requestRingtone(activity, music.getId());
                break;
            case R.string.dlg_share_music:
                MusicUtils.shareMusic(activity, music);
                break;

            case R.string.delete:
                ActionArgs actionArgs = new ActionArgs();
                actionArgs.setMusic(music);
                baseDialog = DialogFactory.createActionDialog(1, actionArgs);
                break;
            case R.string.details:
                baseDialog = MusicDetailDialog.newInstance(music, activity.getString(R.string.details));
                break;
        }

        // Only delete and details leave a dialog to show.
        if (baseDialog != null) {
            baseDialog.show(activity.getSupportFragmentManager(), null);
        }
    }

    @Override
    protected List<MenuItem2> createMenuItems() {
        List<MenuItem2> menuItems = new ArrayList<>();
        // Each id is the string resource that onMenuItemClick matches.
        menuItems.add(MenuItem2.create(R.string.operation_play));
        menuItems.add(MenuItem2.create(R.string.add_to_list));
        menuItems.add(MenuItem2.create(R.string.remove));
        menuItems.add(MenuItem2.create(R.string.dlg_ringtone_2));
        menuItems.add(MenuItem2.create(R.string.dlg_share_music));
        menuItems.add(MenuItem2.create(R.string.delete));
        menuItems.add(MenuItem2.create(R.string.details));
        return menuItems;
    }
}
