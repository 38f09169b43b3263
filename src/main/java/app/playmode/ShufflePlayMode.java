package app.playmode;

import com.prisario.mediaplayer.player.module.AudioController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShufflePlayMode extends PlayMode {
    private int[] order;
    private int position;

    public ShufflePlayMode(int i) {
        super(0, i);
    }

    // Rebuilds a shuffled order starting with the given index when the size changed
    private void ensureOrder(int i, int i2) {
        int[] iArr = this.order;
        // The order is rebuilt only when missing or when the size changes, so a new current index
        // alone does not reshuffle. The rebuilt order always starts at i.
        if (iArr == null || iArr.length != i2) {
            this.position = 0;
            this.order = new int[i2];
            if (i2 == 0) {
                return;
            }
            this.order[0] = i;
            List arrayList = new ArrayList(i2 - 1);
            for (int i3 = 0; i3 < i2; i3++) {
                if (i3 != i) {
                    arrayList.add(i3);
                }
            }
            Collections.shuffle(arrayList);
            for (int i4 = 0; i4 < i2 - 1; i4++) {
                this.order[i4 + 1] = ((Integer) arrayList.get(i4)).intValue();
            }
        }
        // Keeps the cursor inside the order when the order was kept as it was.
        if (this.position >= i2) {
            this.position = 0;
        }
    }

    @Override
    public int nextIndex(int i, int i2) {
        // An empty queue leaves the index unchanged and builds no order.
        if (i2 == 0) {
            return i;
        }
        int repeatMode = getRepeatMode();
        if (repeatMode == 0) {
            // Single repeat keeps the track but still builds the order, so later shuffle steps
            // start from it.
            ensureOrder(i, i2);
            return i;
        } else if (repeatMode != 2) {
            // Repeat modes other than 0 and 2 wrap around endlessly.
            return nextWrapped(i, i2);
        } else {
            ensureOrder(i, i2);
            int i3 = this.position + 1;
            this.position = i3;
            int[] iArr = this.order;
            if (i3 < iArr.length) {
                return iArr[i3];
            }
            // After one pass through the order, a fresh shuffle starting at i is prepared, and -1
            // reports the end of the pass.
            this.order = null;
            ensureOrder(i, i2);
            return -1;
        }
    }

    @Override
    public int nextWrapped(int i, int i2) {
        if (i2 == 0) {
            return i;
        }
        ensureOrder(i, i2);
        int i3 = this.position + 1;
        this.position = i3;
        // Past the end, the order is rebuilt with i first, and the cursor steps past i so that
        // another track follows when there is more than one.
        if (i3 >= i2) {
            this.order = null;
            ensureOrder(i, i2);
            if (i2 > 1) {
                this.position = 1;
            }
        }
        return this.order[this.position];
    }

    @Override
    public int previousIndex(int i, int i2) {
        if (i2 == 0) {
            return i;
        }
        ensureOrder(i, i2);
        int i3 = this.position - 1;
        this.position = i3;
        // Stepping back from the first entry wraps to the last one without reshuffling.
        if (i3 < 0) {
            this.position = i2 - 1;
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
