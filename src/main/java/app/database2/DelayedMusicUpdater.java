/*
 * Debounces writes of the play queue order. Each schedule call cancels the pending run and reposts
 * it 1000 ms later on the main looper, so only the last queue and position given within that
 * second reach DatabaseManager.updatePlaylistOrder, on a TaskExecutor thread.
 */
package app.database2;

import android.os.Handler;
import android.os.Looper;

import com.prisario.music.entity.Music;
import com.lb.library.handler.TaskExecutor;

import java.util.List;

public class DelayedMusicUpdater implements Runnable {
    private List<Music> musicQueue;
    private int position;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void schedule(List<Music> musicQueue, int position) {
        this.handler.removeCallbacks(this);
        this.handler.postDelayed(this, 1000L);
        this.musicQueue = musicQueue;
        this.position = position;
    }

    @Override
    public void run() {
        // The fields are copied and cleared before the hand-off, so a later schedule call cannot
        // change what this background write sees.
        final List<Music> cacheQueue = this.musicQueue;
        final int cachePosition = this.position;
        this.musicQueue = null;
        this.position = 0;

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getInstance().updatePlaylistOrder(cacheQueue, cachePosition);
            }
        });
    }
}
