/*
 * Popup of actions for one song shown inside a set. Each item's id is a string resource, and the
 * click handler switches on that id. Some actions go straight to the player controller or another
 * screen, while others build a dialog that is shown after the switch through the activity's
 * fragment manager. The set decides only whether the last item removes the song from that set or
 * deletes it.
 */
package app.menu;

import android.widget.AdapterView;

import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.activity.ActivityAudioEditor;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.AlbumData;
import com.prisario.music.model.player.module.AudioController;

import app.dialog.AlbumArtworkDialog;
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

public class MusicInSetMenu extends ListPopupMenu<BaseActivity> implements AdapterView.OnItemClickListener {
    private Music music;
    private MusicSet musicSet;

    public MusicInSetMenu(BaseActivity activity, Music music, MusicSet musicSet) {
        super(activity, false);
        this.music = music;
        this.musicSet = musicSet;
        initMenu();
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        // The popup is dismissed first, before any screen or dialog opens.
        dismiss();
        BaseDialogFragment baseDialog = null;
        switch (item.getId()) {
            case R.string.details:
                // The details dialog gets the song and the localized details title.
                baseDialog = MusicDetailDialog.newInstance(music, activity.getString(R.string.details));
                break;
            case R.string.add_to_list:
                // The playlist picker opens only when ClickThrottle.allowClick() returns true;
                // otherwise the tap does nothing.
                if (ClickThrottle.allowClick())
                    ActivityPlaylistSelect.startWithMusic(activity, music);
                break;
            case R.string.play_next:
                AudioController.getInstance().appendMusicToNext(music);
                break;
            case R.string.delete: {
                ActionArgs actionArgs = new ActionArgs();
                actionArgs.setMusic(music);
                // Delete uses action dialog type 1 with only the song; remove uses type 2 with the
                // song and the set.
                baseDialog = DialogFactory.createActionDialog(1, actionArgs);
                break;
            }
            case R.string.remove: {
                ActionArgs actionArgs = new ActionArgs();
                actionArgs.setMusic(music);
                actionArgs.setMusicSet(musicSet);
                baseDialog = DialogFactory.createActionDialog(2, actionArgs);
                break;
            }
            case R.string.add_to_queue:
                AudioController.getInstance().appendMusic(music);
                break;
            case R.string.dlg_share_music:
                MusicUtils.shareMusic(activity, music);
                break;
            case R.string.audio_editor_title:
                // The audio editor opens for this song as a new screen, with no dialog.
                ActivityAudioEditor.start(activity, music);
                break;
            case R.string.dlg_ringtone_2:
                // The ringtone request gets only the song id.
                RingtoneHelper.requestRingtone(activity, music.getId());
                break;
            case R.string.dlg_manage_artwork:
                // Artwork data is built from the song: type 0, song id, its album's name and the
                // picture it has now; the picture search uses its title and artist.
                AlbumData album = new AlbumData(0, music.getId(), music.getAlbum(), music.getAlbumArtPath());
                album.title = music.getTitle();
                album.artist = music.getArtist();

                baseDialog = AlbumArtworkDialog.newInstance(album);
                break;
        }

        // Only details, delete, remove and artwork produce a dialog; the other cases have already
        // acted.
        if (baseDialog != null) {
            baseDialog.show(activity.getSupportFragmentManager(), null);
        }
    }

    @Override
    protected List<MenuItem2> createMenuItems() {
        List<MenuItem2> menuItems = new ArrayList<>();
        // The first eight items always appear in this order; the ninth depends on the set.
        menuItems.add(MenuItem2.create(R.string.play_next));
        menuItems.add(MenuItem2.create(R.string.add_to_queue));
        menuItems.add(MenuItem2.create(R.string.add_to_list));
        menuItems.add(MenuItem2.create(R.string.dlg_ringtone_2));
        menuItems.add(MenuItem2.create(R.string.audio_editor_title));
        menuItems.add(MenuItem2.create(R.string.dlg_manage_artwork));
        menuItems.add(MenuItem2.create(R.string.details));
        menuItems.add(MenuItem2.create(R.string.dlg_share_music));
        // Set ids -11, -2 and above 0 get remove, and all others get delete; for example, -5 gets
        // delete.
        menuItems.add(MenuItem2.create(musicSet.getId() == -11
                || musicSet.getId() == -2 || musicSet.getId() > 0 ? R.string.remove : R.string.delete));
        return menuItems;
    }
}
