/*
 * Plays the queue in a random order that is built once per queue length and walked by position,
 * keeping the item a round started from at its own slot. Callers pass the current item index as
 * size and the queue length as playIndex. ensureOrder rebuilds the order whenever its length no
 * longer matches, so a queue change starts a new round. With index 0, next repeats the item; with
 * index 2 it stops after a full round; otherwise it behaves like forceNext, which reshuffles and
 * carries on.
 */
package app.player.mode;

import com.prisario.music.model.player.module.AudioController;
import com.lb.library.ArrayUtils;

import java.util.Random;

public class ShufflePlayMode extends PlayMode {
    private static final int[] EMPTY_ORDER = new int[0];
    private final Random random = new Random();

    /**
     * The item the current order was built around; reaching it again marks the end of a round.
     */
    private int startIndex;

    /**
     * The slot in order holding the item now playing.
     */
    private int position;

    private int[] order = EMPTY_ORDER;

    public ShufflePlayMode(int index) {
        super(0, index);
    }


    private void ensureOrder(int size, int playIndex, boolean shuffle) {

        // Example: with 4 items and start 2, the new order keeps order[2] == 2 and position starts
        // at 2, so order[position] is the start item.
        if (shuffle || ArrayUtils.getLength(order) != playIndex) {

            int startIndex = size;
            if (startIndex < 0 || startIndex >= playIndex) {
                startIndex = 0;
            }
            position = startIndex;
            order = buildOrder(startIndex, playIndex);
            this.startIndex = startIndex;
        } else if (position >= playIndex) {


            // Pulls a stale position back inside the array.
            position = 0;
        }
    }


    // Shuffles the indices; the start index keeps its own position.
    private int[] buildOrder(int size, int playIndex) {
        int[] order = new int[playIndex];
        if (playIndex == 0)
            return order;


        for (int i = 0; i < order.length; i++) {


            order[i] = i;
        }


        // Walks slots from the top down, swapping each with a random slot at or below it. The
        // start slot is skipped as a source, and a draw that lands on it is retried once and then
        // dropped. Example with 4 items and start 2: slot 3 swaps with one of 0, 1 or 3, slot 2 is
        // skipped, and slot 1 swaps with 0 or 1.
        for (int remaining = playIndex; remaining > 1; remaining--) {
            int swapWith, current = remaining - 1;
            if (current == size) {
                continue;
            }


            swapWith = random.nextInt(remaining);


            if (swapWith == size) {
                swapWith = random.nextInt(remaining);
            }

            if (swapWith != size) {

                swap(order, current, swapWith);
            }
        }


        return order;
    }


    private void swap(int[] array, int i, int j) {
        int temp = array[i];
        array[i] = array[j];
        array[j] = temp;
    }


    @Override
    public int current(int size, int playIndex) {
        AudioController audioController = AudioController.getInstance();
        // Ignores its arguments and reads the index and length from the controller. It returns -1
        // when the order is empty.
        ensureOrder(audioController.getCurrentIndex(), audioController.getQueueSize(), false);
        if (ArrayUtils.getLength(order) > 0) {
            return order[position];
        }
        return -1;
    }


    @Override
    public int next(int size, int playIndex) {
        if (playIndex == 0) {
            return size;
        }
        int index = getIndex();
        if (index == 0) {
            ensureOrder(size, playIndex, false);
            return size;
        }
        if (index != 2) {
            return forceNext(size, playIndex);
        }

        ensureOrder(size, playIndex, false);

        // Wraps from the last slot back to slot 0.
        int nextPosition = (position + 1) < playIndex ? position + 1 : 0;

        // Back at the start: the round is over, reshuffle and stop.
        if (order[nextPosition] == startIndex) {
            ensureOrder(startIndex, playIndex, true);


            // The rebuild has already put position back on the start item, so the next round
            // begins there once playback resumes.
            return -1;
        }
        position = nextPosition;

        return order[nextPosition];
    }


    @Override
    public int forceNext(int size, int playIndex) {
        if (playIndex == 0) {
            return size;
        }
        ensureOrder(size, playIndex, false);
        int nextPosition = (position + 1) < playIndex ? position + 1 : 0;
        if (order[nextPosition] == startIndex) {
            // The rebuild puts position on startIndex, whose slot still holds startIndex, so the
            // start item is returned and a new shuffled round follows.
            ensureOrder(startIndex, playIndex, true);
        } else {
            position = nextPosition;
        }
        return order[position];
    }


    @Override
    public int previous(int size, int playIndex) {
        if (playIndex == 0) {
            return size;
        }
        ensureOrder(size, playIndex, false);
        // Steps back one slot without reshuffling, wrapping slot 0 to the last slot.
        position--;

        if (position < 0) {
            position = playIndex - 1;
        }
        return order[position];
    }

    @Override
    public int[] getOrder() {
        AudioController audioController = AudioController.getInstance();
        // Rebuilds against the current queue first, which lets isActive compare the order length
        // with the queue size.
        ensureOrder(audioController.getCurrentIndex(), audioController.getQueueSize(), false);
        return order;
    }


    @Override
    public void reset() {
        // Dropping the order makes the next call that needs one build it afresh for a nonempty
        // queue.
        position = 0;
        order = EMPTY_ORDER;
    }
}
