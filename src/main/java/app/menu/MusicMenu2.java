/*
 * Popup menu of actions for one song. Every action first checks that the AudioController queue is
 * not empty; if it is empty, a list_is_empty toast is shown and nothing else happens. Some actions
 * start an activity or helper directly. Album and artist browsing look up a MusicSet on
 * BackgroundExecutor and then switch to the UI thread. Details, delete and artwork fill in a
 * dialog fragment, which is shown after the switch.
 */
package app.menu;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.AlbumData;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.ToastUtils;

import app.database2.BackgroundExecutor;
import app.database2.DatabaseManager;
import app.dialog.AlbumArtworkDialog;
import app.dialog.DialogFactory;
import app.dialog.MusicDetailDialog;
import app.music.dialog.action.ActionArgs;
import app.music.util.MusicUtils;
import app.music.util.RingtoneHelper;

import app.base.popup.ListPopupMenu;
import app.base.popup.MenuItem2;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class MusicMenu2 extends ListPopupMenu<BaseActivity> {

    /**
     * The song every action works on, fixed when the menu is built.
     */
    private Music music;

    public MusicMenu2(BaseActivity baseActivity, Music music) {
        super(baseActivity, true);
        this.music = music;
    }

    @Override
    protected void onMenuItemClick(MenuItem2 itemArr) {
        dismiss();
        com.prisario.music.activity.base.BaseDialogFragment dlg = null;
        Runnable runnable = null;

        switch (itemArr.getId()) {
			case R.string.add_to_list:
                // The same empty-queue guard opens each of the eight cases. The check is on the
                // playback queue, not on the song field.
                if(AudioController.getInstance().getQueueSize()==0) {
                    ToastUtils.show(activity, R.string.list_is_empty);
                    return;
                }
                // The playlist picker gets the song directly, and the method returns without
                // reaching the dispatch code.
                ActivityPlaylistSelect.startWithMusic(activity,music);
                return;
            case R.string.dlg_more_view_album:
                if(AudioController.getInstance().getQueueSize()==0) {
                    ToastUtils.show(activity, R.string.list_is_empty);
                    return;
                }
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // The database lookup runs on the background executor with -5 and the
                        // song's album name. The result is passed to ActivityAlbumMusic on the UI
                        // thread through runOnUiThread.
                        final MusicSet musicSet = DatabaseManager.getInstance().getMusicSetInfo(-5, music.getAlbum());
                        ((BaseActivity)activity).runOnUiThread(new Runnable() {
                            public void run() {
                                ActivityAlbumMusic.start(activity, musicSet, true);
                            }
                        });
                    }
                };
                break;
            case R.string.dlg_more_view_artist:
                if(AudioController.getInstance().getQueueSize()==0) {
                    ToastUtils.show(activity, R.string.list_is_empty);
                    return;
                }
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Same flow as album browsing, but with -4 and the song's artist name.
                        final MusicSet musicSet = DatabaseManager.getInstance().getMusicSetInfo(-4, music.getArtist());
                        ((BaseActivity)activity).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActivityAlbumMusic.start(activity, musicSet, true);
                            }
                        });
                    }
                };
                break;
            case R.string.details:
                if(AudioController.getInstance().getQueueSize()==0) {
                    ToastUtils.show(activity, R.string.list_is_empty);
                    return;
                }
                // The detail dialog gets the song and the localized "details" string as its title.
                dlg = MusicDetailDialog.newInstance(music,activity.getString(R.string.details));
                break;
            case R.string.dlg_share_music:
                if(AudioController.getInstance().getQueueSize()==0) {
                    ToastUtils.show(activity, R.string.list_is_empty);
                    return;
                }
                // Sharing acts right away. runnable and dlg stay null, so nothing more happens
                // after the switch.
                MusicUtils.shareMusic(activity, music);
                break;
            case R.string.delete:
                if(AudioController.getInstance().getQueueSize()==0) {
                    ToastUtils.show(activity, R.string.list_is_empty);
                    return;
                }
                ActionArgs args = new ActionArgs();
                args.setMusic(music);
                // Deletion goes through an action dialog built with type 1 and an ActionArgs that
                // carries only this song.
                dlg = DialogFactory.createActionDialog(1, args);

                break;
            case R.string.dlg_manage_artwork:
                if(AudioController.getInstance().getQueueSize()==0) {
                    ToastUtils.show(activity, R.string.list_is_empty);
                    return;
                }
                // Type 0, the song id, its album's name and the picture it has now; the picture
                // search uses the album and the artist.
                AlbumData data = new AlbumData(0, music.getId(), music.getAlbum(), music.getAlbumArtPath());
                data.title = music.getAlbum();
                data.artist = music.getArtist();
                dlg= AlbumArtworkDialog.newInstance(data);
                break;
            case R.string.dlg_ringtone_2:
                if(AudioController.getInstance().getQueueSize()==0) {
                    ToastUtils.show(activity, R.string.list_is_empty);
                    return;
                }
                // The ringtone request uses only the song id.
                RingtoneHelper.requestRingtone(activity, music.getId());
                break;
        }
        // Only album and artist browsing set a runnable; details, delete and artwork set dlg.
        if (null != runnable) {
            BackgroundExecutor.execute(runnable);
        }
        if (null != dlg) {
            dlg.show(activity.getSupportFragmentManager(), null);
        }
    }

    @Override
    protected List<MenuItem2> createMenuItems() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.create(R.string.add_to_list));
        items.add(MenuItem2.create(R.string.dlg_more_view_album));
        items.add(MenuItem2.create(R.string.dlg_more_view_artist));
        items.add(MenuItem2.create(R.string.details));
        items.add(MenuItem2.create(R.string.dlg_manage_artwork));
        items.add(MenuItem2.create(R.string.dlg_ringtone_2));
        items.add(MenuItem2.create(R.string.dlg_share_music));
        items.add(MenuItem2.create(R.string.delete));
        return items;
    }
}
