/*
 * Popup menu for the playlist list as a whole. onMenuItemClick does one of four things with the
 * chosen item: it starts an activity and returns at once, or it opens the playlist sort dialog at
 * anchorView, or it fills in a dialog fragment, or it fills in a Runnable. After the switch, the
 * Runnable goes to BackgroundExecutor and the dialog is shown through the activity's support
 * fragment manager. createMenuItems lists the entries in display order.
 */
package app.menu;

import android.widget.AdapterView;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.AndroidUtil;
import com.lb.library.ToastUtils;

import app.database2.BackgroundExecutor;
import app.database2.DatabaseManager;
import app.dialog.BackupListDialog;
import app.dialog.NewPlaylistDialog;
import app.music.backup.PlaylistBackup;

import app.base.popup.ListPopupMenu;
import app.base.popup.MenuItem2;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class MusicListMenu2 extends ListPopupMenu<BaseActivity> implements AdapterView.OnItemClickListener {
    public MusicListMenu2(BaseActivity baseActivity) {
        super(baseActivity, true);
    }

    @Override
    protected void onMenuItemClick(MenuItem2 menuItem) {
        dismiss();
        // At most one of these is set per click. The switch fills one, and the code after it
        // dispatches it.
        com.prisario.music.activity.base.BaseDialogFragment dialogFragmentBase = null;
        Runnable runnable = null;
        switch (menuItem.getId()) {
			case R.string.select:
                // The playlists are loaded on the calling thread and handed straight to the edit
                // screen, so nothing after the switch runs.
                ActivityPlaylistEdit.startEdit(activity, DatabaseManager.getInstance().getPlaylists(false));
                return;
            case R.string.new_list:
                dialogFragmentBase = NewPlaylistDialog.createWithTarget(0);
                break;
            case R.string.list_backup:
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // When a backup is already running, backup is not called and the toast
                        // reports failure. Otherwise the toast shows the result that backup
                        // returns.
                        boolean backupResults = !PlaylistBackup.isRunning() && PlaylistBackup.backup(activity.getApplicationContext());
                        ToastUtils.show(activity,  backupResults ? R.string.list_backup_succeed : R.string.list_backup_failed);
                    }
                };
                break;
            case R.string.list_recovery:
                dialogFragmentBase = BackupListDialog.newInstance();
                break;
            case R.string.list_delete_empty:
                runnable = new Runnable() {
                     @Override
                     public void run() {
                         DatabaseManager dao = DatabaseManager.getInstance();
                         List<MusicSet> list = dao.getPlaylists(false);
                         boolean deleteSuccess = false;
                         for (MusicSet playList : list) {
                             // Playlists with id 0 or 1 are never removed, even when empty. Every
                             // playlist with a higher id and zero songs is deleted.
                             if (playList.getId() > 1 && playList.getMusicCount() == 0) {
                                 dao.deletePlaylist(playList);
                                 deleteSuccess = true;
                             }
                         }
                         // The playlist-changed notice is sent only when at least one list was
                         // deleted. If none was deleted, a failure toast is shown instead.
                         if (deleteSuccess) {
                             ToastUtils.show(activity ,R.string.delete_success);
                             AudioController.getInstance().notifyPlaylistChanged();
                         } else {
                             ToastUtils.show(activity, R.string.list_delete_empty_failed);
                         }
                     }
                 };
                break;
            case R.string.equalizer:
                AndroidUtil.start(activity, ActivityEqualizer.class);
                return;
            case R.string.sort_by:
                PlaylistSortDialog dlg = new PlaylistSortDialog(activity);
                // The sort dialog is anchored to the same view as this popup. Then break reaches
                // the dispatch code, which finds runnable and dialog still null.
                dlg.show(anchorView);
		break;
        }
        if (null != runnable) {
            // Backup and empty-list deletion both run off the calling thread through this
            // executor.
            BackgroundExecutor.execute(runnable);
        }
        if (null != dialogFragmentBase) {
            // The dialog is shown with a null tag.
            dialogFragmentBase.show(activity.getSupportFragmentManager(), null);
        }
    }

    @Override
    protected List<MenuItem2> createMenuItems() {
        List<MenuItem2> itemArrayList = new ArrayList();
        itemArrayList.add(MenuItem2.create(R.string.select));
        // Sort is added as a submenu entry; clicking it opens PlaylistSortDialog instead of
        // changing a preference directly.
        itemArrayList.add(MenuItem2.createSubmenu(R.string.sort_by));
        itemArrayList.add(MenuItem2.create(R.string.new_list));
        itemArrayList.add(MenuItem2.create(R.string.list_backup));
        itemArrayList.add(MenuItem2.create(R.string.list_recovery));
        itemArrayList.add(MenuItem2.create(R.string.list_delete_empty));
        itemArrayList.add(MenuItem2.create(R.string.equalizer));
        return itemArrayList;
    }
}
