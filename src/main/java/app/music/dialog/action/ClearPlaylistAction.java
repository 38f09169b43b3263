/*
 * Confirm dialog that empties a set. Set id -9 gets a generic title and message, and on confirm
 * calls AudioController.clearMusic directly. Any other set is cleared in the database on a
 * background thread. Afterwards, on the main thread, the waiting dialog is dismissed and the
 * player is updated: set 1 calls setAllFavorite(false), and other sets trigger a playlist-changed
 * notification.
 */
package app.music.dialog.action;

import android.content.Context;
import android.text.TextUtils;

import app.database2.BackgroundExecutor;
import app.database2.DatabaseManager;
import app.dialog.DialogFactory;
import app.music.util.MusicUtils;

import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.MainHandler;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class ClearPlaylistAction extends SetAction {
    public ClearPlaylistAction(ActionArgs args) {
        super(args);
    }

    @Override
    public void buildDialog(DialogFactory dialog) {
        // A missing set closes the dialog at once; onDialogConfirm depends on this because it uses
        // the set without a null check.
        MusicSet set = args.getMusicSet();
        if (set == null) {
            dialog.dismiss();
            return;
        }
        Context context = dialog.getHostActivity();
        dialog.setPositiveButton(R.string.clear);
        if (set.getId() == -9) {
            dialog.setTitleRes(R.string.clear);
            dialog.setMessageRes(R.string.clear_message);
        } else {
            // Falls back to the generic clear-playlist title when MusicUtils returns a null or
            // empty title; TextUtils.isEmpty covers both cases.
            String title = MusicUtils.getClearTitle(context, set);
            if (TextUtils.isEmpty(title)) {
                dialog.setTitleRes(R.string.clear_playlist);
            } else {
                dialog.setTitleText(title);
            }
            dialog.setMessageText(
                    context.getString(R.string.clear_playlist_message, set.getName()));
        }
    }

    @Override
    public void onDialogConfirm(DialogFactory dialog) {
        dialog.dismiss();
        MusicSet set = args.getMusicSet();
        if (set.getId() == -9) {
            AudioController.getInstance().clearMusic();
        } else {
            // Progress is shown on the main thread before the background clear starts, and its
            // dismissal is posted back to the main thread after clearSet returns.
            showWaitingProgress(dialog.getHostActivity());
            BackgroundExecutor.execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            DatabaseManager.getInstance().clearSet(set);
                            MainHandler.getInstance()
                                    .runOnMain(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    dismissWaitingProgress();
                                                    if (set.getId() == 1) {
                                                        AudioController.getInstance()
                                                                .setAllFavorite(false);
                                                    } else {
                                                        AudioController.getInstance().notifyPlaylistChanged();
                                                    }
                                                }
                                            });
                        }
                    });
        }
    }

    @Override
    public void onDialogCancel(DialogFactory dialog) {}
}
