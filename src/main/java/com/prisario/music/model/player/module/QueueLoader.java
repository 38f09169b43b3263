/*
 * Reads the given MusicSet on a background thread, then hands the list to a LastPlayRestorer on
 * the main thread.
 */
package com.prisario.music.model.player.module;

import com.prisario.music.entity.MusicSet;
import com.lb.library.MainHandler;

import java.util.List;

class QueueLoader implements Runnable {
    final AudioController controller;
    final MusicSet set;
    /**
     * The saved music id and position, passed along unchanged for LastPlayRestorer.
     */
    final int[] savedPosition;

    QueueLoader(AudioController controller, MusicSet set, int[] savedPosition) {
        this.controller = controller;
        this.set = set;
        this.savedPosition = savedPosition;
    }

    @Override
    public void run() {
        List list = this.controller.loadMusicList(set);
        MainHandler.getInstance().runOnMain(new LastPlayRestorer(this, list));
    }
}
