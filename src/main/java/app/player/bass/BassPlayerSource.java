/*
 * Wraps one Android MediaPlayer per loaded item and reports on it through a shared PlaybackState
 * and a Handler. load releases any previous player and builds a new one with volume, surface and a
 * shared audio session applied. It then prepares the player synchronously, copies duration, video
 * size and audio tracks into the item and the state, and moves the state code from 0 to 1 to 2.
 * Completion, error and buffering events become Handler messages 4, 6 and 2. With no player,
 * getters return 0 or false and player calls are skipped.
 */
package app.player.bass;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.equalizer.EqualizerManager;
import com.lb.library.Logger;
import com.lb.library.handler.TaskHandler;

/**
 * Source Audio Player
 */
public class BassPlayerSource implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener
{

    private PlaybackState playbackState;
    private MediaPlayer player;
    private final Handler eventHandler;
    private MediaItem currentItem;
    /**
     * Audio session id reused by every player this class creates; -1 until the first one is built,
     * so later players join the session already given to EqualizerManager.
     */
    private static int sharedAudioSessionId = -1;

    public BassPlayerSource(Handler eventHandler, PlaybackState playbackState) {
        this.eventHandler = eventHandler;
        this.playbackState = playbackState;
    }

    /**
     * Called only from load, right after release2. Volume and surface are set before any data
     * source, under the same lock applyVolume takes.
     */
    private void preparePlayer() {
        if (Logger.DEBUG) {
            Log.v("BassPlayerSource", "prepareNewPlayer()");
        }

        synchronized (this) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            applyVolume();
            attachSurface();
            // First player since the class loaded: its own session becomes the shared one.
            if (sharedAudioSessionId == -1) {
                sharedAudioSessionId = player.getAudioSessionId();
                EqualizerManager.getInstance().setAudioSessionId(sharedAudioSessionId);
            } else {
                // Android accepts setAudioSessionId only before setDataSource, which is why it
                // happens here. If it throws, this player's session replaces the shared one and
                // the equalizer moves to it.
                try {
                    player.setAudioSessionId(sharedAudioSessionId);
                } catch (Exception e) {
                    Logger.error("BassPlayerSource", e);
                    // shared session could not be applied, use this player's own session
                    sharedAudioSessionId = player.getAudioSessionId();
                    EqualizerManager.getInstance().setAudioSessionId(sharedAudioSessionId);
                }
            }
        }
    }

    int getCurrentPosition() {
        if (player != null)
            try {
                return player.getCurrentPosition();
            } catch (Exception e) {
                Logger.error("BassPlayerSource", e);
            }
        return 0;
    }

    int getVideoHeight() {
        if (player != null) {
            try {
                return player.getVideoHeight();
            } catch (Exception e) {
                Logger.error("BassPlayerSource", e);
            }
        }
        return 0;
    }

    int getVideoWidth() {
        if (player != null) {
            try {
                return player.getVideoWidth();
            } catch (Exception e) {
                Logger.error("BassPlayerSource", e);
            }
        }
        return 0;
    }

    boolean isPlaying() {
        try {
            if (player != null)
                return player.isPlaying();
        } catch (Exception e) {
            Logger.error("BassPlayerSource", e);
        }
        return false;
    }

    /**
     * load sets 2 only after prepare and listener setup succeed; 1 covers the time inside load
     * before that.
     */
    public boolean isReady() {
        return playbackState.getState() == 2;
    }

    public boolean isPreparing() {
        return playbackState.getState() == 1;
    }

    void pause2() {
        if (Logger.DEBUG) {
            Log.e("BassPlayerSource", "pause()");
        }

        if (player != null) {
            player.pause();
        }
    }

    /**
     * Speed is reapplied after start because applyPlaybackSpeed only acts while isPlaying is true.
     */
    void play2() {
        if (Logger.DEBUG) {
            Log.e("BassPlayerSource", "play()");
        }

        if (player != null) {
            player.start();
            applyPlaybackSpeed();
        }
    }

    /**
     * Readiness is read before the state drops to 0, because the display target is detached only
     * from a player that reached state 2. Listeners go first so the old player cannot call back,
     * and finally releases and drops it even if detaching throws.
     */
    public synchronized void release2() {
        if (Logger.DEBUG) {
            Log.e("BassPlayerSource", "release()");
        }

        boolean wasReady = isReady();
        playbackState.setState(0);
        currentItem = null;
        if (player != null) {
            try {
                player.setOnCompletionListener(null);
                player.setOnErrorListener(null);
                player.setOnBufferingUpdateListener(null);

                DisplayTarget target = playbackState.getDisplayTarget();
                if (target != null && wasReady) {
                    target.detach(player);
                }
            } catch (Exception ignored) {
                Logger.error("BassPlayerSource", ignored);
            } finally {
                try {
                    player.release();
                } catch (Exception ignored) {
                    Logger.error("BassPlayerSource", ignored);
                }
                player = null;
            }
        }
    }

    public void stop() {
        release2();
    }

    /**
     * From API 26, SEEK_CLOSEST targets the exact time rather than a sync frame; older platforms
     * have only the one-argument form.
     */
    void seekTo(int position) {
        if (player != null) {
            if (Build.VERSION.SDK_INT >= 26) {
                player.seekTo(position, MediaPlayer.SEEK_CLOSEST);
            }
            else {
                player.seekTo(position);
            }
        }
    }

    /**
     * Cancels pending TAG_PLAY_NEXT tasks, then rebuilds the player; prepare blocks the calling
     * thread. Returns true only if state 2 was reached; any exception releases everything and
     * leaves state 0.
     */
    public boolean load(MediaItem item) {
        if (Logger.DEBUG) {
            Log.v("BassPlayerSource", "set:" + item.getPath());
        }
        TaskHandler.cancel("TAG_PLAY_NEXT");
        release2();
        currentItem = item;
        preparePlayer();
        try {
            playbackState.setState(1);
            player.setDataSource(currentItem.getPath());
            player.prepare();
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnBufferingUpdateListener(this);
            int duration = player.getDuration();
            // Type 1 is handled as video; sizes are kept only when positive, since MediaPlayer
            // reports 0 when unknown.
            if (item.getMediaType() == 1) {
                int order = player.getVideoWidth();
                if (order > 0) {
                    item.setWidth(order);
                }
                int rank = player.getVideoHeight();
                if (rank > 0) {
                    item.setHeight(rank);
                }
            }
            // Own try, so track info failing does not abort the load; below Lollipop
            // getSelectedTrack is unavailable and -1 is passed.
            try {
                int selectedTrackIndex = -1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    selectedTrackIndex = player.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
                }
                playbackState.setTrackInfo(player.getTrackInfo(), selectedTrackIndex);
            } catch (Exception e) {
                Logger.error(getClass().getSimpleName(), e);
            }
            playbackState.setState(2);
            // MediaPlayer gives -1 when no duration is available, which leaves the item's stored
            // value untouched.
            if ( duration > 0) {
                item.setDuration(duration);
            }
        } catch (Exception e) {
            Logger.error("BassPlayerSource", e);
            release2();
        }

        return isReady();
    }

    /**
     * Example: selected 1, preferred 2 gives selectTrack(2) and selected becomes 2. A preferred -1
     * calls nothing but is still recorded, so later calls stop retrying.
     */
    public void applyTrackSelection() {
        try {
            if (player != null && currentItem != null && (currentItem.isVideo())) {
                AudioTrackInfo track = playbackState.getTrackManager();
                if (track.getSelectedIndex() != track.getPreferredIndex()) {
                    if (track.getPreferredIndex() != -1) {
                        player.selectTrack(track.getPreferredIndex());
                    }
                    track.setSelectedIndex(track.getPreferredIndex());
                }
            }
        } catch (Exception e) {
            Logger.error("BassPlayerSource", e);
        }
    }

    void attachSurface() {
        DisplayTarget displayTarget = playbackState.getDisplayTarget();
        if (displayTarget != null && player != null) {
            displayTarget.attach(player);
        }
    }

    /**
     * Message 2 carries the buffered percentage in arg1.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (eventHandler != null) {
            eventHandler.obtainMessage(2, percent, 0).sendToTarget();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (eventHandler != null) {
            eventHandler.sendEmptyMessage(4);
        }
        if (Logger.DEBUG) {
            Log.v("BassPlayerSource", "onCompletion:" + currentItem.getPath());
        }
    }

    /**
     * Returning true marks the error handled, so MediaPlayer does not go on to call onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (eventHandler != null) {
            eventHandler.obtainMessage(6, what, extra).sendToTarget();
        }
        if (Logger.DEBUG) {
            Log.v("BassPlayerSource", "onError->what:" + what + " extra:" + extra + " " + currentItem.getPath());
        }
        return true;
    }

    /**
     * Needs API 23 for PlaybackParams. Only a positive speed applies (PlaybackState starts at -1),
     * only while playing a video item, and params are written back only when the speed differs.
     */
    void applyPlaybackSpeed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            float speed = playbackState.getPlaybackSpeed();
            if (speed > 0 && isPlaying() && player != null && currentItem != null && currentItem.isVideo()) {
                isPlaying();
                PlaybackParams pp = player.getPlaybackParams();
                if (pp.getSpeed() != speed) {
                    pp.setSpeed(speed);
                    player.setPlaybackParams(pp);
                }
            }
        }
    }

    /**
     * Each channel gets gain times master volume, e.g. left gain 0.8 with master 0.5 gives 0.4.
     */
    void applyVolume() {
        synchronized (this) {
            if (player != null) {
                player.setVolume(playbackState.getLeftVolume(), playbackState.getRightVolume());
            }
        }
    }

}
