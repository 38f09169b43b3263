package com.prisario.music.model.soundclip;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * The ringtone cutter's own player: plays the song between a start and an end time (the clip, or
 * the stretch around a seek position) and reports its position while playing. Reaching the end
 * time stops it and puts it back at the start.
 */
public class SoundClipper implements MediaPlayer.OnCompletionListener {

    /**
     * Hears the clipper's playback.
     */
    public interface OnPlaybackListener {
        /**
         * The play position, in milliseconds, about 20 times a second while playing and after
         * every seek.
         */
        void onProgressChanged(int position);

        /**
         * Playback started (true) or stopped (false).
         */
        void onSeekStateChanged(boolean playing);
    }

    private static final String TAG = "SoundClipper";
    private static final int PROGRESS_INTERVAL = 50;
    /**
     * How far one rewind or fast-forward step moves.
     */
    private static final int SKIP_STEP = 1000;

    private final String path;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private boolean prepared;
    private int startMillis;
    private int endMillis = Integer.MAX_VALUE;
    private OnPlaybackListener listener;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (!isPlaying()) {
                return;
            }
            int position = player.getCurrentPosition();
            if (position >= Math.min(endMillis, getDuration())) {
                stopAtStart();
                return;
            }
            notifyProgress(position);
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public SoundClipper(String path) {
        this.path = path;
    }

    public void setOnPlaybackListener(OnPlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the song; false when it can't be played.
     */
    public boolean prepare() {
        release();
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.setOnCompletionListener(this);
            player.prepare();
            prepared = true;
        } catch (Exception e) {
            Log.w(TAG, "prepare failed: " + path, e);
            release();
        }
        return prepared;
    }

    public void release() {
        handler.removeCallbacks(progressTask);
        if (player != null) {
            try {
                player.release();
            } catch (Exception ignored) {
                // already released
            }
            player = null;
        }
        prepared = false;
    }

    /**
     * The song's length in milliseconds, 0 before prepare.
     */
    public int getDuration() {
        return prepared ? Math.max(0, player.getDuration()) : 0;
    }

    /**
     * The play position in milliseconds, -1 when nothing is open.
     */
    public int getPosition() {
        if (!prepared) {
            return -1;
        }
        try {
            return player.getCurrentPosition();
        } catch (IllegalStateException e) {
            return -1;
        }
    }

    public boolean isPlaying() {
        try {
            return prepared && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void setStartMillis(int startMillis) {
        this.startMillis = Math.max(0, startMillis);
    }

    public void setEndMillis(int endMillis) {
        this.endMillis = endMillis;
    }

    /**
     * Moves the play position (kept inside the song).
     */
    public void setPosition(int position) {
        if (!prepared) {
            return;
        }
        int target = Math.max(0, Math.min(position, getDuration()));
        player.seekTo(target);
        notifyProgress(target);
    }

    /**
     * Plays from the current position, or from the start time when the position lies outside
     * [start, end); stops when playing.
     */
    public void togglePlay() {
        if (!prepared) {
            return;
        }
        if (isPlaying()) {
            stop();
            return;
        }
        int position = getPosition();
        if (position < startMillis || position >= Math.min(endMillis, getDuration())) {
            player.seekTo(startMillis);
            notifyProgress(startMillis);
        }
        player.start();
        if (listener != null) {
            listener.onSeekStateChanged(true);
        }
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    /**
     * Pauses where it is.
     */
    public void stop() {
        handler.removeCallbacks(progressTask);
        if (isPlaying()) {
            player.pause();
            if (listener != null) {
                listener.onSeekStateChanged(false);
            }
        }
    }

    public void rewind() {
        skip(-SKIP_STEP);
    }

    public void fastForward() {
        skip(SKIP_STEP);
    }

    private void skip(int offset) {
        int position = getPosition();
        if (position < 0) {
            return;
        }
        int end = Math.min(endMillis, getDuration());
        setPosition(Math.max(startMillis, Math.min(position + offset, end)));
    }

    private void stopAtStart() {
        handler.removeCallbacks(progressTask);
        if (isPlaying()) {
            player.pause();
        }
        if (prepared) {
            player.seekTo(startMillis);
        }
        notifyProgress(startMillis);
        if (listener != null) {
            listener.onSeekStateChanged(false);
        }
    }

    private void notifyProgress(int position) {
        if (listener != null) {
            listener.onProgressChanged(position);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopAtStart();
    }
}
