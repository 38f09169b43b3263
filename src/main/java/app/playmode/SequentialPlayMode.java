package app.playmode;

public class SequentialPlayMode extends PlayMode {
    public SequentialPlayMode(int repeatMode) {
        super(1, repeatMode);
    }

    @Override
    public int nextIndex(int current, int size) {
        // Repeat mode 3 never advances. Mode 0 replays current, mode 1 wraps, and any other mode
        // returns -1 after the last index.
        if (getRepeatMode() == 3) {
            return -1;
        }
        int repeatMode = getRepeatMode();
        if (repeatMode == 0) {
            return current;
        }
        if (repeatMode != 1) {
            int next = current + 1;
            if (next < size) {
                return next;
            }
            return -1;
        }
        // With size of 0 this throws ArithmeticException, as do the two methods below. Example:
        // previousIndex(0, 5) = 4.
        return (current + 1) % size;
    }

    @Override
    public int nextWrapped(int current, int size) {
        return (current + 1) % size;
    }

    @Override
    public int previousIndex(int current, int size) {
        return (current - 1 + size) % size;
    }
}
