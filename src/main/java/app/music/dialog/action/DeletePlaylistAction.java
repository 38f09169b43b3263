/*
 * Confirm dialog that deletes a playlist. buildDialog closes the dialog at once for a missing set
 * or one with a negative id. On confirm, deletePlaylist runs on a background thread. Then the
 * waiting dialog is dismissed, posted to the main thread by dismissWaitingProgress because this
 * runs off it, a toast is shown and the player is told that playlists changed.
 */
package app.music.dialog.action;

import android.app.Activity;
import android.content.Context;

import app.database2.BackgroundExecutor;
import app.database2.DatabaseManager;
import app.dialog.DialogFactory;

import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.ToastUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class DeletePlaylistAction extends SetAction {
    public DeletePlaylistAction(ActionArgs args) {
        super(args);
    }

    @Override
    public void buildDialog(DialogFactory dialog) {
        MusicSet set = args.getMusicSet();
        // SetAction.create sends id 3 here only for sets with a positive id; this check also
        // covers direct construction.
        if (set == null || set.getId() < 0) {
            dialog.dismiss();
            return;
        }
        Context context = dialog.getHostActivity();
        dialog.setTitleRes(R.string.delete);
        dialog.setMessageText(context.getString(R.string.list_delete_msg, set.getName()));
        dialog.setPositiveButton(R.string.delete);
    }

    @Override
    public void onDialogConfirm(DialogFactory dialog) {
        dialog.dismiss();
        Activity activity = dialog.getHostActivity();
        showWaitingProgress(activity);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getInstance().deletePlaylist(args.getMusicSet());
                dismissWaitingProgress();
                ToastUtils.show(activity, R.string.delete_success);
                AudioController.getInstance().notifyPlaylistChanged();
            }
        });
    }

    @Override
    public void onDialogCancel(DialogFactory dialog) {}
}
