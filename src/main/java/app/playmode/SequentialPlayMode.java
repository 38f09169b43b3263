package app.playmode;

public class SequentialPlayMode extends PlayMode {
    public SequentialPlayMode(int i) {
        super(1, i);
    }

    @Override
    public int nextIndex(int i, int i2) {
        // Repeat mode 3 never advances. Mode 0 replays i, mode 1 wraps, and any other mode returns
        // -1 after the last index.
        if (getRepeatMode() == 3) {
            return -1;
        }
        int repeatMode = getRepeatMode();
        if (repeatMode == 0) {
            return i;
        }
        if (repeatMode != 1) {
            int i3 = i + 1;
            if (i3 < i2) {
                return i3;
            }
            return -1;
        }
        // With i2 of 0 this throws ArithmeticException, as do the two methods below. Example:
        // previousIndex(0, 5) = 4.
        return (i + 1) % i2;
    }

    @Override
    public int nextWrapped(int i, int i2) {
        return (i + 1) % i2;
    }

    @Override
    public int previousIndex(int i, int i2) {
        return (i - 1 + i2) % i2;
    }
}
