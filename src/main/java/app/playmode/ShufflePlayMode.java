package app.playmode;

import com.prisario.mediaplayer.player.module.AudioController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShufflePlayMode extends PlayMode {
    private int[] order;
    private int position;

    public ShufflePlayMode(int repeatMode) {
        super(0, repeatMode);
    }

    // Rebuilds a shuffled order starting with the given index when the size changed
    private void ensureOrder(int current, int size) {
        // The order is rebuilt only when missing or when the size changes, so a new current index
        // alone does not reshuffle. The rebuilt order always starts at current.
        if (this.order == null || this.order.length != size) {
            this.position = 0;
            this.order = new int[size];
            if (size == 0) {
                return;
            }
            this.order[0] = current;
            List<Integer> others = new ArrayList<>(size - 1);
            for (int index = 0; index < size; index++) {
                if (index != current) {
                    others.add(index);
                }
            }
            Collections.shuffle(others);
            for (int k = 0; k < size - 1; k++) {
                this.order[k + 1] = others.get(k);
            }
        }
        // Keeps the cursor inside the order when the order was kept as it was.
        if (this.position >= size) {
            this.position = 0;
        }
    }

    @Override
    public int nextIndex(int current, int size) {
        // An empty queue leaves the index unchanged and builds no order.
        if (size == 0) {
            return current;
        }
        int repeatMode = getRepeatMode();
        if (repeatMode == 0) {
            // Single repeat keeps the track but still builds the order, so later shuffle steps
            // start from it.
            ensureOrder(current, size);
            return current;
        } else if (repeatMode != 2) {
            // Repeat modes other than 0 and 2 wrap around endlessly.
            return nextWrapped(current, size);
        } else {
            ensureOrder(current, size);
            this.position++;
            if (this.position < this.order.length) {
                return this.order[this.position];
            }
            // After one pass through the order, a fresh shuffle starting at current is prepared,
            // and -1 reports the end of the pass.
            this.order = null;
            ensureOrder(current, size);
            return -1;
        }
    }

    @Override
    public int nextWrapped(int current, int size) {
        if (size == 0) {
            return current;
        }
        ensureOrder(current, size);
        this.position++;
        // Past the end, the order is rebuilt with current first, and the cursor steps past current
        // so that another track follows when there is more than one.
        if (this.position >= size) {
            this.order = null;
            ensureOrder(current, size);
            if (size > 1) {
                this.position = 1;
            }
        }
        return this.order[this.position];
    }

    @Override
    public int previousIndex(int current, int size) {
        if (size == 0) {
            return current;
        }
        ensureOrder(current, size);
        this.position--;
        // Stepping back from the first entry wraps to the last one without reshuffling.
        if (this.position < 0) {
            this.position = size - 1;
        }
        return this.order[this.position];
    }

    @Override
    public int[] getOrder() {
        // Uses the controller's current queue index and size, so the first call can build the
        // order.
        ensureOrder(AudioController.getInstance().getQueueIndex(), AudioController.getInstance().getQueueSize());
        return this.order;
    }

    @Override
    public void reset() {
        // Forces a fresh shuffle on the next call.
        this.position = 0;
        this.order = null;
    }
}
