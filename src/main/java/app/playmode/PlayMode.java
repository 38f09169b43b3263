/*
 * Base class for queue navigation policies, which turn a current index and a queue size into the
 * next or previous index. Each instance carries a kind, where 0 means shuffle, and a repeat mode.
 * Subclasses supply the three navigation methods; getOrder and reset default to returning no order
 * and doing nothing.
 */
package app.playmode;

public abstract class PlayMode {
    private int kind, repeatMode;

    PlayMode(int kind, int repeatMode) {
        this.kind = kind;
        this.repeatMode = repeatMode;
    }

    public static PlayMode create(int kind, int repeatMode) {
        // Any kind other than 0 builds a sequential mode, which stores its kind as 1.
        return kind == 0 ? new ShufflePlayMode(repeatMode) : new SequentialPlayMode(repeatMode);
    }

    public int getRepeatMode() {
        return this.repeatMode;
    }

    public abstract int nextIndex(int current, int size);

    public abstract int nextWrapped(int current, int size);

    public abstract int previousIndex(int current, int size);

    @Override
    public boolean equals(Object obj) {
        boolean equal = true;
        if (this == obj) {
            return true;
        }
        // Equality also needs the same runtime class, so modes of different subclasses are never
        // equal.
        if (obj != null && getClass() == obj.getClass()) {
            PlayMode playMode = (PlayMode) obj;
            if (this.kind != playMode.kind || this.repeatMode != playMode.repeatMode) {
                equal = false;
            }
            return equal;
        }
        return false;
    }

    public int[] getOrder() {
        return null;
    }

    public boolean isRandom() {
        return this.kind == 0;
    }

    public void reset() {
    }
}
