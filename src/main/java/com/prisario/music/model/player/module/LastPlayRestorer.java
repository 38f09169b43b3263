/*
 * Runs on the main thread after QueueLoader has read the list, and restores the queue once at
 * startup. It then marks the controller loaded and carries out a play request made while loading.
 */
package com.prisario.music.model.player.module;

import android.util.Log;

import com.prisario.music.entity.Music;
import com.lb.library.Logger;

import java.util.Arrays;
import java.util.List;

class LastPlayRestorer implements Runnable {
    final QueueLoader loader;
    final List list;

    LastPlayRestorer(QueueLoader loader, List list) {
        this.loader = loader;
        this.list = list;
    }

    @Override
    public void run() {
        PlayerQueue.QueueResult result;
        // A queue set while the saved one was loading is newer than it, and is kept. Otherwise
        // savedPosition holds the last music id and its playback position.
        if (loader.controller.playQueue.size() > 0) {
            if (Logger.DEBUG)
                Log.e("AudioController", "lastPlayData skipped: the queue was set while loading");
        } else if (loader.savedPosition == null || loader.savedPosition.length != 2 || loader.savedPosition[0] == -1) {
            // Without a usable saved id, the loaded list simply starts at its first item.
            result = loader.controller.playQueue.resetWithCursor(list, 0);
            loader.controller.applyResult(result);
        } else {
            if (Logger.DEBUG)
                Log.e("AudioController", "lastPlayData:" + Arrays.toString(loader.savedPosition));
            Music music = new Music(loader.savedPosition[0]);
            // The queue is rebuilt around the saved music; it is loaded into the player with mode
            // 8 and seeked only if that music really became current.
            result = loader.controller.playQueue.resetWithItem(list, music);
            if (result.isDataChanged()) {
                loader.controller.player.playMusic(loader.controller.getCurrentMusic(), 8);
            }
            if (loader.savedPosition[1] > 0 && music.equals(loader.controller.getCurrentMusic())) {
                loader.controller.seekTo(loader.savedPosition[1], false);
            }
            loader.controller.applyResult(result);
        }
        // Set on every path, including the skipped one, so play() stops deferring after this
        // point.
        loader.controller.queueLoaded = true;
        if (loader.controller.playPending) {
            loader.controller.playPending = false;
            loader.controller.play();
        }
    }
}
