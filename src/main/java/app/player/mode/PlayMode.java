package app.player.mode;

import com.prisario.music.model.player.module.AudioController;

/**
 * Play order policy: kind 0 is shuffle and any other kind sequential; index selects the repeat
 * behaviour each subclass reads.
 */
public abstract class PlayMode {
    private int kind;
    private int index;


    PlayMode(int kind, int index) {
        this.kind = kind;
        this.index = index;
    }


    public static PlayMode create(int kind, int index) {
        // Kind 0 builds a shuffle mode; every other kind builds a sequential one.
        return kind == 0 ? new ShufflePlayMode(index) : new SequentialPlayMode(index);
    }

    public abstract int current(int size, int playIndex);

    public int getIndex() {
        return index;
    }

    public abstract int next(int size, int playIndex);

    public abstract int forceNext(int size, int playIndex);

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Equal only for the same concrete class with the same kind and index.
        if (obj == null || getClass() != obj.getClass())
            return false;
        PlayMode playMode = (PlayMode) obj;
        return kind == playMode.kind && index == playMode.index;
    }

    public abstract int previous(int size, int playIndex);

    public int getKind() {
        return kind;
    }

    public int[] getOrder() {
        // Only shuffle modes keep an order; every other mode reports null.
        return null;
    }

    public boolean isShuffle() {
        return kind == 0;
    }

    /**
     * Whether the mode still applies to the queue as it stands: a mode without an order of its
     * own always does, one with an order only while that order covers every item of the queue.
     */
    public boolean isActive() {
        int[] order = getOrder();
        return order == null || order.length == AudioController.getInstance().getQueueSize();
    }

    public void reset() {
    }
}
