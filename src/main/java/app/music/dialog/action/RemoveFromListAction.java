/*
 * Confirm dialog that removes songs from a set, where the action depends on the set id. For
 * positive ids it deletes the playlist links; for id 1 it also clears each song's favorite flag
 * and sends the updated songs to the player. Id -11 resets play counts and -2 resets play times.
 * The work runs on a background thread and ends with a success toast and a playlist-changed
 * notification.
 */
package app.music.dialog.action;

import android.app.Activity;
import android.content.Context;

import app.database2.BackgroundExecutor;
import app.database2.DatabaseManager;
import app.dialog.DialogFactory;
import app.music.util.MusicSetUtil;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.CollectionUtils;
import com.lb.library.ToastUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.List;

public class RemoveFromListAction extends SetAction {
    public RemoveFromListAction(ActionArgs args) {
        super(args);
    }

    @Override
    public void buildDialog(DialogFactory dialog) {
        Music music = args.getMusic();
        MusicSet musicSet = args.getMusicSet();
        List<Music> musicList = args.getMusics();
        // A set plus either a single song or a song list is required; otherwise the dialog closes
        // without content.
        if ((music == null && musicList == null) || musicSet == null) {
            dialog.dismiss();
            return;
        }
        Context context = dialog.getHostActivity();
        // A one-element list is shown like a single song, using its title. Larger lists put the
        // formatted, lower-cased song count into the plural message.
        if (music == null && musicList.size() == 1) {
            music = musicList.get(0);
        }
        dialog.setMessageText(
                music != null
                        ? context.getString(R.string.remove_song_from_list_msg, music.getTitle())
                        : context.getString(
                                R.string.remove_songs_from_list_msg,
                                MusicSetUtil.formatSongCount(musicList.size()).toLowerCase()));
        dialog.setTitleRes(R.string.remove);
        dialog.setPositiveButton(R.string.remove);
    }

    @Override
    public void onDialogConfirm(DialogFactory dialog) {
        dialog.dismiss();
        Activity activity = dialog.getHostActivity();
        showWaitingProgress(activity);
        BackgroundExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        MusicSet musicSet = args.getMusicSet();
                        List<Music> musicList;
                        // Here the list takes priority over the single song, the reverse of
                        // buildDialog; this only matters when both are given.
                        if (args.getMusics() != null) {
                            musicList = args.getMusics();
                        } else {
                            musicList = CollectionUtils.listOf(args.getMusic());
                        }

                        // Any other id, zero or negative, skips the database step, but the toast
                        // and the notification below still follow.
                        if (musicSet.getId() > 0) {
                            DatabaseManager.getInstance()
                                    .removeMusics(musicList, musicSet.getId());
                            if (musicSet.getId() == 1) {
                                for (Music music : musicList) {
                                    music.setFavorite(false);

                                }
                                AudioController.getInstance().updateMusicList(musicList);
                            }
                        } else if (musicSet.getId() == -11) {
                            DatabaseManager.getInstance().resetPlayCount(musicList);
                        } else if (musicSet.getId() == -2) {
                            DatabaseManager.getInstance().resetPlayTime(musicList);
                        }
                        dismissWaitingProgress();
                        ToastUtils.show(activity, R.string.succeed);
                        AudioController.getInstance().notifyPlaylistChanged();
                    }
                });
    }

    @Override
    public void onDialogCancel(DialogFactory dialog) {}
}
