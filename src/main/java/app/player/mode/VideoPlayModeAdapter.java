package app.player.mode;

/**
 * Lets the video player's play mode (app.playmode.PlayMode, which its shuffle order and repeat
 * codes belong to) drive a PlayerQueue, whose steps are written against this package's PlayMode.
 */
public class VideoPlayModeAdapter extends PlayMode {

    private final app.playmode.PlayMode mode;

    public VideoPlayModeAdapter(app.playmode.PlayMode mode) {
        super(mode.isRandom() ? 0 : 1, mode.getRepeatMode());
        this.mode = mode;
    }

    /**
     * The video mode this adapter steps with.
     */
    public app.playmode.PlayMode getMode() {
        return mode;
    }

    /**
     * The video modes keep no "current" position apart from the queue's cursor, so after a failed
     * step there is none to go back to (-1 leaves the queue at its first item).
     */
    @Override
    public int current(int cursor, int size) {
        return -1;
    }

    @Override
    public int next(int cursor, int size) {
        return mode.nextIndex(cursor, size);
    }

    @Override
    public int forceNext(int cursor, int size) {
        return mode.nextWrapped(cursor, size);
    }

    @Override
    public int previous(int cursor, int size) {
        return mode.previousIndex(cursor, size);
    }

    @Override
    public int[] getOrder() {
        return mode.getOrder();
    }

    @Override
    public void reset() {
        mode.reset();
    }
}
