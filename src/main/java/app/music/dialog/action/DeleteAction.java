/*
 * Confirm dialog that deletes songs, either from the library only or from storage too, depending
 * on the dialog's check box. Songs are taken from the first available source: a single song, then
 * all songs of a set read from the database, then the given song list. Library-only removal sets
 * each song's status to 0 and hides the songs on a background thread. File deletion goes through
 * MusicDeleter, whose per-item callback records status 2 on success or 0 on failure. Both paths
 * end with a toast, removal of the songs from AudioController and a refresh of an ActivityEdit
 * host.
 */
package app.music.dialog.action;

import android.app.Activity;
import android.content.Context;

import app.media.file.data.MediaData;
import app.media.file.operation.DataItem;
import app.media.file.operation.Operation;
import app.media.file.operation.callback.ResultCallback;

import app.database2.BackgroundExecutor;
import app.database2.DatabaseManager;
import app.core.music.data.delete.MusicDeleteTask;

import app.core.music.data.delete.MusicDeleter;
import app.dialog.DialogFactory;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.CollectionUtils;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.List;

public class DeleteAction extends SetAction {

    public DeleteAction(ActionArgs args) {
        super(args);
    }

    @Override
    public void buildDialog(DialogFactory dialog) {
        // The message follows the same priority as onDialogConfirm: a single song's title first,
        // then a generic several-songs message when no set is given, then the set's name.
        Context context = dialog.getHostActivity();
        if (args.getMusic() != null) {
            dialog.setMessageText(context.getString(R.string.delete_file_tip, args.getMusic().getTitle()));
        } else if (args.getMusicSet() == null) {
            dialog.setMessageRes(R.string.delete_musics);
        } else {
            dialog.setMessageText(
                    context.getString(R.string.dlg_delete_album_tip, args.getMusicSet().getName()));
        }
        dialog.setTitleRes(R.string.delete);
        dialog.setCheckBoxVisible(true);
        dialog.setPositiveButton(R.string.delete);
    }

    @Override
    public void onDialogConfirm(DialogFactory dialog) {
        dialog.dismiss();
        // When a set list is present, nothing is deleted here; the dialog just closes.
        if (args.getMusicSets() != null) {
            return;
        }
        List<Music> musicList;
        if (args.getMusic() != null) {
            musicList = CollectionUtils.listOf(args.getMusic());
        } else if (args.getMusicSet() != null) {
            musicList = DatabaseManager.getInstance().getMusics(args.getMusicSet());
        } else {
            musicList = args.getMusics();
        }
        // The check box's selected state chooses between deleting the files and only hiding the
        // songs from the library.
        boolean deleteFile = dialog.getCheckBox().isSelected();
        Activity context = dialog.getHostActivity();
        if (deleteFile) {
            deleteFiles(context, musicList);
        } else {
            deleteFromLibrary(context, musicList);
        }
    }

    @Override
    public void onDialogCancel(DialogFactory dialog) {}

    /**
     * Status is changed on the calling thread before the background hideMusics call. The toast,
     * the player update and the refresh run on the main thread only after hiding finishes.
     */
    private void deleteFromLibrary(final Activity activity, final List<Music> musics) {
        showWaitingProgress(activity);
        for (Music music : musics) {
            music.setStatus(0);
        }
        BackgroundExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        DatabaseManager.getInstance().hideMusics(musics);
                        MainHandler.getInstance()
                                .runOnMain(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissWaitingProgress();
                                                ToastUtils.show(activity, R.string.delete_success);
                                                AudioController.getInstance().removeMusics(musics);
                                                if (activity instanceof ActivityEdit) {
                                                    ((ActivityEdit) activity).refresh();
                                                }
                                            }
                                        });
                    }
                });
    }

    private void deleteFiles(final Activity activity, final List<Music> musics) {
        MusicDeleter.delete(
                musics,
                new ResultCallback() {
                    @Override
                    public void onItemResult(Context context, DataItem<? extends MediaData> operationItem, boolean success) {
                        super.onItemResult(context, operationItem, success);
                        MusicDeleteTask task = (MusicDeleteTask) operationItem.getData();
                        Music music = task.getMusic();
                        music.setStatus(success ? 2 : 0);
                        DatabaseManager.getInstance().hideMusic(music);
                    }
                },
                new Operation.CompletionListener() {
                    @Override
                    public void onComplete(List<DataItem<? extends MediaData>> result, int retry) {
                        ToastUtils.show(activity, R.string.delete_success);
                        AudioController.getInstance().removeMusics(musics);
                        if (activity instanceof ActivityEdit) {
                            ((ActivityEdit) activity).refresh();
                        }
                    }
                });
    }
}
