/*
 * Popup of actions for one song set, whose id decides which items appear. Actions that need the
 * set's songs load them from the database manager. Play, play next and hide folder work on the
 * background executor and post player changes back through the main handler, while add to queue
 * and share load on the calling thread. Rename and delete items open dialogs, which are shown once
 * after the switch through the activity's fragment manager.
 */
package app.menu;

import android.widget.AdapterView;

import androidx.core.content.pm.ShortcutManagerCompat;

import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.AlbumData;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtils;

import app.database2.BackgroundExecutor;
import app.database2.DatabaseManager;
import app.dialog.AlbumArtworkDialog;
import app.dialog.DialogFactory;
import app.dialog.NewPlaylistDialog;
import app.music.dialog.action.ActionArgs;
import app.music.util.ClickThrottle;
import app.music.util.MusicUtils;
import app.music.util.ShortcutUtil;
import app.base.popup.ListPopupMenu;
import app.base.popup.MenuItem2;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicSetMenu extends ListPopupMenu<BaseActivity> implements AdapterView.OnItemClickListener {
    /**
     * The set whose id drives item building and whose songs, name and picture the actions use.
     */
    private MusicSet musicSet;

    public MusicSetMenu(BaseActivity activity, MusicSet set) {
        super(activity, false);
        musicSet = set;
        initMenu();
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        dismiss();
        BaseDialogFragment baseDialog = null;
        switch (item.getId()) {
            case R.string.operation_play:
                // Songs are loaded off the main thread, and an empty set shows a toast instead of
                // replacing the queue.
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<Music> musics = DatabaseManager.getInstance().getMusics(musicSet);
                        if (musics.isEmpty()) {
                            ToastUtils.show(activity, R.string.list_is_empty);
                        } else {
                            MainHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    // The queue is replaced with the set's songs, starting at
                                    // index 0 with mode 5, on the main handler.
                                    AudioController.getInstance().setMusicQueueWithMode(musics, 0, 5);
                                }
                            });
                        }
                    }
                });

                break;
            case R.string.add_to:
            // Both item ids open the playlist picker for the whole set, subject to ClickThrottle.
            case R.string.add_to_list:
                if (ClickThrottle.allowClick())
                    ActivityPlaylistSelect.startWithPlaylist(activity, musicSet);
                break;
            case R.string.play_next:
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<Music> musics = DatabaseManager.getInstance().getMusics(musicSet);
                        // There is no empty check here: an empty list is still passed to the
                        // controller.
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                AudioController.getInstance().appendMusicsToNext(musics);
                            }
                        });
                    }
                });
                break;
            case R.string.add_to_home_screen:
                ShortcutUtil.addToHomeScreen(activity, musicSet);
                break;
            case R.string.add_to_queue: {
                // The songs load on the calling thread, unlike play and play next.
                AudioController.getInstance().appendMusics(DatabaseManager.getInstance().getMusics(musicSet));
                break;
            }
            case R.string.share: {
                // The songs load where the click runs, and an empty set gets a toast instead of a
                // share.
                ArrayList<Music> musics = DatabaseManager.getInstance().getMusics(musicSet);
                if (musics.isEmpty()) {
                    ToastUtils.show(activity, R.string.list_is_empty);
                } else {
                    MusicUtils.shareMusicList(activity, musics);
                }
                break;
            }
            case R.string.list_rename:
            case R.string.rename:
                // Both rename ids open the same dialog for the set, with mode 1.
                baseDialog = NewPlaylistDialog.createForSet(musicSet, 1);
                break;
            case R.string.list_delete: {
                // List delete and delete both build action dialog type 3 with the set.
                ActionArgs actionArgs = new ActionArgs();
                actionArgs.setMusicSet(musicSet);
                baseDialog = DialogFactory.createActionDialog(3, actionArgs);
                break;
            }
            case R.string.delete: {
                ActionArgs actionArgs = new ActionArgs();
                actionArgs.setMusicSet(musicSet);
                baseDialog = DialogFactory.createActionDialog(3, actionArgs);
                break;
            }
            case R.string.dlg_hide_folder: {
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The folder is marked hidden first, and then the songs in that folder,
                        // matched by the set's name, are removed from the player.
                        DatabaseManager.getInstance().setFolderHidden(musicSet, true);
                        AudioController.getInstance().removeMusicInFolder(musicSet.getName());
                    }
                });
                break;
            }
            case R.string.dlg_manage_artwork:
                // Type 1, the set id, the set's name (its key for set pictures) and the picture
                // it has now.
                AlbumData album = new AlbumData(1, musicSet.getId(), musicSet.getName(), musicSet.getAlbumNetPath(), musicSet);
                // The picture search text depends on the set: -5, -8 and ids above 1 search by
                // the name as title, -6 by the folder's last path segment, and -4 by the name as
                // artist. Other ids, such as 1 or -3, leave without a dialog.
                if (musicSet.getId() == -5) {
                    album.title = musicSet.getName();
                    album.artist = "";
                } else if (musicSet.getId() == -6) {
                    String folder = musicSet.getName();
                    // File.getName keeps the last path segment, e.g. a name of /music/rock gives
                    // rock.
                    album.title = new File(folder).getName();
                    album.artist = "";
                } else if (musicSet.getId() == -4) {
                    album.title = "";
                    album.artist = musicSet.getName();
                } else if (musicSet.getId() == -8 || musicSet.getId() > 1) {
                    album.title = musicSet.getName();
                    album.artist = "";
                } else {

                    // Leaves the switch with baseDialog still null, so no dialog is shown.
                    break;
                }
                baseDialog = AlbumArtworkDialog.newInstance(album);
                break;
        }
        if (baseDialog != null) baseDialog.show(activity.getSupportFragmentManager(), null);
    }

    @Override
    protected List<MenuItem2> createMenuItems() {
        List<MenuItem2> menuItems = new ArrayList<>();
        // Every set gets play, play next and add to queue, and the rest depends on the id. For
        // example, id 5 adds rename, artwork, home screen (or add to when pinning is unsupported),
        // share and list delete. Id -6 adds add to list, artwork, hide folder, home screen or
        // share, then delete.
        menuItems.add(MenuItem2.create(R.string.operation_play));
        menuItems.add(MenuItem2.create(R.string.play_next));
        menuItems.add(MenuItem2.create(R.string.add_to_queue));
        if (musicSet.getId() > 1) menuItems.add(MenuItem2.create(R.string.list_rename));

        // Set id 1 is listed here but ids above 1 are not, so those sets get no add to list item.
        if (musicSet.getId() == -5
                || musicSet.getId() == -6
                || musicSet.getId() == -4
                || musicSet.getId() == -8
                || musicSet.getId() == -3
                || musicSet.getId() == -2
                || musicSet.getId() == -11
                || musicSet.getId() == 1) {
            menuItems.add(MenuItem2.create(R.string.add_to_list));
        }

        if (musicSet.getId() == -5
                || musicSet.getId() == -6
                || musicSet.getId() == -4
                || musicSet.getId() == -8
                || musicSet.getId() > 1) menuItems.add(MenuItem2.create(R.string.dlg_manage_artwork));
        if (musicSet.getId() == -6) {
            menuItems.add(MenuItem2.create(R.string.dlg_hide_folder));
        }
        // When pinned shortcuts are supported, every listed id gets add to home screen. Otherwise
        // -6 gets share here, -5, -4 and -8 get rename, ids above 1 get add to, and -3, -2, -11
        // and 1 get nothing.
        if (musicSet.getId() == -5 || musicSet.getId() == -3 || musicSet.getId() == -2
                || musicSet.getId() == -11 || musicSet.getId() == -6 || musicSet.getId() == -4
                || musicSet.getId() == -8 || musicSet.getId() >= 1) {
            if (ShortcutManagerCompat.isRequestPinShortcutSupported(activity)) {
                menuItems.add(MenuItem2.create(R.string.add_to_home_screen));
            } else {
                if (musicSet.getId() == -6) {
                    menuItems.add(MenuItem2.create(R.string.share));
                } else {
                    if (musicSet.getId() == -5
                            || musicSet.getId() == -4
                            || musicSet.getId() == -8) {
                        menuItems.add(MenuItem2.create(R.string.rename));
                    } else if (musicSet.getId() > 1) {
                        menuItems.add(MenuItem2.create(R.string.add_to));
                    }
                }
            }
        }
        // -6 is left out, so a folder gets share only from the fallback above.
        if (musicSet.getId() == -5
                || musicSet.getId() == -4
                || musicSet.getId() == -8
                || musicSet.getId() > 0) menuItems.add(MenuItem2.create(R.string.share));

        if (musicSet.getId() > 1) menuItems.add(MenuItem2.create(R.string.list_delete));
        // These four ids get delete, which, like list delete for ids above 1, opens action dialog
        // type 3.
        if (musicSet.getId() == -5
                || musicSet.getId() == -6
                || musicSet.getId() == -4
                || musicSet.getId() == -8)
            menuItems.add(MenuItem2.create(R.string.delete));
        return menuItems;
    }
}
