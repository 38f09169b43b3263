/*
 * Player-independent settings and status that BassPlayerSource reads whenever it creates or
 * configures a MediaPlayer: state code, channel gains, master volume, speed, display target and
 * audio track choice. Most accessors lock the instance so a value written on one thread is seen on
 * another; selectTrack and setTrackInfo go straight to the AudioTrackInfo without that lock.
 */
package app.player.bass;

import android.media.MediaPlayer;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.equalizer.EqualizerManager;

/**
 * Current Playback State
 */
public class PlaybackState {

    private AudioTrackInfo trackManager;
    private DisplayTarget displayTarget;
    /**
     * 0 released, 1 preparing, 2 prepared, as BassPlayerSource sets and reads it.
     */
    private int state;
    /**
     * Separate from the AudioTrackInfo's selected index; only touched through its own accessors.
     */
    private int selectedTrack;
    private MediaItem item;
    private float leftGain;
    private float rightGain;
    private float playbackSpeed;
    /**
     * Starts at 0, so both channel volumes are 0 until setMasterVolume is called.
     */
    private float masterVolume;

    public PlaybackState() {
        selectedTrack = -1;

        // Gains come from the equalizer when its gain is enabled, otherwise both are 1.
        if (EqualizerManager.getInstance().isGainEnabled()) {
            leftGain = EqualizerManager.getInstance().getLeftGain();
            rightGain = EqualizerManager.getInstance().getRightGain();
        } else {
            leftGain = 1f;
            rightGain = 1f;
        }

        displayTarget = SurfaceTarget.createEmpty();
        state = 0;
        playbackSpeed = -1;
        trackManager = new AudioTrackInfo();
    }

    public synchronized DisplayTarget getDisplayTarget() {
        return displayTarget;
    }

    public synchronized float getLeftVolume() {
        return leftGain * masterVolume;
    }

    public synchronized MediaItem getItem() {
        return item;
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized float getRightVolume() {
        return rightGain * masterVolume;
    }

    public synchronized int getSelectedTrack() {
        return selectedTrack;
    }

    /**
     * Only records the preference; BassPlayerSource.applyTrackSelection applies it to the player.
     */
    public void selectTrack(int selectedTrack) {
        trackManager.setPreferredIndex(selectedTrack);
    }

    public synchronized AudioTrackInfo getTrackManager() {
        return trackManager;
    }

    public void setTrackInfo(MediaPlayer.TrackInfo[] trackInfo, int selectedTrack) {
        this.trackManager.loadTrackInfos(trackInfo, selectedTrack);
    }

    public synchronized float getPlaybackSpeed() {
        return playbackSpeed;
    }

    public synchronized void setDisplayTarget(DisplayTarget displayTarget) {
        this.displayTarget = displayTarget;
    }

    public synchronized void setItem(MediaItem item) {
        this.item = item;
    }

    public synchronized void setState(int state) {
        this.state = state;
    }

    public synchronized void setSelectedTrack(int selectedTrack) {
        this.selectedTrack = selectedTrack;
    }

    public synchronized void setPlaybackSpeed(float playbackSpeed) {
        this.playbackSpeed = playbackSpeed;
    }

    public synchronized void setGains(float leftGain, float rightGain) {
        this.leftGain = leftGain;
        this.rightGain = rightGain;
    }

    public synchronized void setMasterVolume(float masterVolume) {
        this.masterVolume = masterVolume;
    }

}
