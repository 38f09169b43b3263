package app.player.mode;

public class SequentialPlayMode extends PlayMode {
    public SequentialPlayMode(int index) {
        super(1, index);
    }

    @Override
    public int current(int size, int playIndex) {
        return size;
    }

    @Override
    public int next(int size, int playIndex) {
        // Index 0 repeats the track, 1 wraps after the last one, and anything else returns -1
        // there.
        int index = getIndex();
        if (index == 0) {
            return size;

        }
        if (index == 1) {
            // playIndex must be nonzero, since % by zero throws; size 4 with playIndex 5 gives 0.
            return (size + 1) % playIndex;

        }
        return (size + 1 < playIndex) ? size + 1 : -1;
    }


    @Override
    public int forceNext(int size, int playIndex) {
        return (size + 1) % playIndex;
    }

    @Override
    public int previous(int size, int playIndex) {
        // Java's % keeps the sign, so playIndex is added first to wrap size 0 to the last track.
        return (size - 1 + playIndex) % playIndex;
    }
}
