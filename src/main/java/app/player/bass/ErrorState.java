/*
 * Holds one player error: the what and extra codes MediaPlayer reports and whether playback was
 * running at the time. Fields are plain and mutable, and toString prints all three for logs.
 */
package app.player.bass;

public class ErrorState {
    private boolean isPlayingWhenError;

    private int what;
    private int extra;

    /**
     * Sets all three fields in one call.
     */
    public static ErrorState create(boolean isPlayingWhenError, int what, int extra) {
        ErrorState errorState = new ErrorState();
        errorState.setPlayingWhenError(isPlayingWhenError);
        errorState.setWhat(what);
        errorState.setExtra(extra);
        return errorState;
    }

    public int getExtra() {
        return extra;
    }

    public int getWhat() {
        return what;
    }

    public boolean isPlayingWhenError() {
        return isPlayingWhenError;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public void setPlayingWhenError(boolean playingWhenError) {
        isPlayingWhenError = playingWhenError;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    @Override
    public String toString() {
        return "ErrorState{" +
                "isPlayingWhenError=" + isPlayingWhenError +
                ", what=" + what +
                ", extra=" + extra +
                '}';
    }
}
