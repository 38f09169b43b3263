package com.prisario.music.model.lrc;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.MusicUtil;
import com.prisario.music.model.player.module.PlayerQueue;

import app.database2.BackgroundExecutor;
import app.database2.DatabaseManager;

/**
 * Ties lyrics to musics: shows a music's lyrics in a lyric view and stores the lyric file the
 * user picks for a music.
 */
public class LrcManager {

    /**
     * Starts loading the music's lyrics into the view; a view given another music before the
     * result arrives drops the stale result.
     */
    public static void loadLyric(LyricView lyricView, Music music) {
        if (lyricView == null) {
            return;
        }
        lyricView.setQuery(new LrcQuery(music));
        LrcSearcher.search(lyricView.getQuery(), lyricView);
    }

    /**
     * Makes the file at path the music's lyrics (null goes back to looking for a file by name):
     * stored in the database and in the queue, and shown at once when it is the music playing.
     */
    public static void setLyric(final Music music, final String path) {
        if (music == null) {
            return;
        }
        music.setLyricPath(path);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getInstance().updateLrc(music.getId(), path);
            }
        });
        AudioController controller = AudioController.getInstance();
        controller.updateMusicWith(music, new PlayerQueue.ItemReplacer<Music>() {
            @Override
            public void replace(Music oldMusic, Music newMusic) {
                oldMusic.setLyricPath(newMusic.getLyricPath());
            }
        });
        Music current = controller.getCurrentMusic();
        if (current != null && MusicUtil.isSameMusic(current, music)) {
            current.setLyricPath(path);
            controller.notifyMusicChanged(current);
        }
    }
}
