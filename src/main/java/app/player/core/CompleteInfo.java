/*
 * Describes how a track ended: the track, an error code, and whether output was enabled at that
 * moment. BassPlayer builds it with create and sends it to the controller in message 3.
 */
package app.player.core;

import com.prisario.music.entity.Music;

public class CompleteInfo {
    private boolean playingWhenComplete;
    private int error;
    private Music music;

    public static CompleteInfo create(Music music, boolean playing, int error) {
        CompleteInfo info = new CompleteInfo();
        info.setPlayingWhenComplete(playing);
        info.setError(error);
        info.setMusic(music);
        return info;
    }

    public int getError() {
        return error;
    }

    public Music getMusic() {
        return music;
    }

    /**
     * Any nonzero code counts as an error; 0 means none.
     */
    public boolean hasError() {
        return error != 0;
    }

    public boolean isPlayingWhenComplete() {
        return playingWhenComplete;
    }

    public void setError(int error) {
        this.error = error;
    }

    public void setMusic(Music music) {
        this.music = music;
    }

    public void setPlayingWhenComplete(boolean playingWhenComplete) {
        this.playingWhenComplete = playingWhenComplete;
    }

    @Override
    public String toString() {
        // Reads music.getPath(), so music must be set before toString is called.
        return "CompleteInfo{" +
                "isPlayingWhenComplete=" + playingWhenComplete +
                ", error=" + error +
                ", mMusic=" + music.getPath() +
                '}';
    }

}
