/*
 * Counts a play once three quarters of a track have been reached. startTracking fills in a missing
 * duration, writes the play time to the database on a background thread, and arms pendingMusic. At
 * the first onProgress position at or past three quarters of the stored duration, onProgress
 * disarms it and increments the play count in the background. It then tells AudioController, on
 * the main thread, that the current music changed.
 */
package com.prisario.music.model.player.module;

import app.database2.BackgroundExecutor;
import app.database2.DatabaseManager;
import app.core.music.model.event.MusicDurationEvent;
import com.prisario.music.entity.Music;
import com.lb.library.MainHandler;

public class PlayRecordTracker {
    private Music pendingMusic;

    public void onProgress(int position,int duration) {
        if(pendingMusic == null) {
            return;
        }
        int total = (int) pendingMusic.getDuration();
        // Uses the music's stored duration, not the duration argument. A duration of 200000 gives
        // a threshold of 150000, and a duration of 0 counts at the first progress call.
        if (position >= total * 3 / 4) {
            final Music music = pendingMusic;
            // Cleared before the background work starts, so each startTracking call leads to at
            // most one increment.
            pendingMusic = null;
            if (music.getId() > 0) {
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        DatabaseManager.getInstance().increasePlayCount(music.getId());
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                AudioController.getInstance().notifyMusicChanged(AudioController.getInstance().getCurrentMusic());
                            }
                        });
                    }
                });
            }
        }
    }

    public void startTracking(final Music music, int duration) {
        // Fills in the duration only when the stored one is unknown and the player reports a
        // nonzero value, then broadcasts a MusicDurationEvent.
        if (music.getDuration() <= 0 && duration != 0) {
            music.setDuration(duration);
            AudioController.getInstance().notifyEffectChanged(new MusicDurationEvent(music));
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getInstance().updatePlayTime(music.getId(), System.currentTimeMillis(), (int) music.getDuration());
            }
        });
        this.pendingMusic = music;
    }
}
