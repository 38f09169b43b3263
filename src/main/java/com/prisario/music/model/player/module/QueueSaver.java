/*
 * Saves the play queue to the database a few seconds after changes: scheduleSave posts this
 * runnable with a 3 s delay under the key "QueueSaver", and run snapshots the controller's list,
 * then writes it on a background executor.
 */
package com.prisario.music.model.player.module;

import app.database2.DatabaseManager;
import com.prisario.music.entity.Music;
import com.lb.library.handler.TaskExecutor;
import com.lb.library.handler.TaskHandler;

import java.util.List;

public class QueueSaver implements Runnable {

    public void scheduleSave() {
        TaskHandler.replaceDelayed("QueueSaver", this, 3000L);
    }

    public void run() {
        List<Music> musics = AudioController.getInstance().getMusicList(false);
        TaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                // -9 is the playlist id of the play queue
                DatabaseManager.getInstance().replacePlaylistMusics(musics, -9);
            }
        });
    }
}
