/*
 * Sorts a slice of an array in place with a caller-supplied comparator and no extra buffer. Slices
 * shorter than 8 use insertion by adjacent swaps. Longer slices are halved, each half is sorted
 * recursively, and the halves are merged by shifting elements with System.arraycopy. Equal
 * elements keep their order in both paths.
 */
package com.prisario.music.model.glvisualizer;

public class ArraySorter {
    public interface ElementComparator<E> {
        int compare(E first, E second);
    }

    /**
     * Sorts {@code length} elements of {@code array} starting at {@code start} in place.
     */
    public static <E> void sort(E[] array, int start, int length, ElementComparator<E> comparator) {
        // Lengths of one or less need no work.
        if (length > 1) {
            int end = start + length;
            int index;
            E left;
            E right;
            if (length < 8) {
                // insertion sort for short ranges
                int current = start + 1;
                while (current < end) {
                    index = current;
                    // Moves the new element left by swaps until its predecessor is not greater;
                    // stopping on equality keeps the sort stable.
                    while (index > start) {
                        E previous = array[index - 1];
                        left = array[index];
                        if (comparator.compare(previous, left) <= 0) {
                            break;
                        }
                        array[index - 1] = left;
                        array[index] = previous;
                        index--;
                    }
                    current++;
                }
                return;
            }
            // E.g. length 9 splits into 4 at [start, start+4) and 5 at [mid, end).
            int half = length >> 1;
            sort(array, start, half, comparator);
            int mid = start + half;
            sort(array, mid, length - half, comparator);
            left = array[start];
            right = array[mid];
            // merge the two sorted halves in place
            while (true) {
                // The right head is smaller, so the left run shifts one slot right and the right
                // head fills slot start.
                if (comparator.compare(left, right) > 0) {
                    index = start + 1;
                    System.arraycopy(array, start, array, index, mid - start);
                    array[start] = right;
                    mid++;
                    if (mid >= end || index >= mid) {
                        return;
                    }
                    right = array[mid];
                    start = index;
                } else {
                    start++;
                    if (start >= mid) {
                        return;
                    }
                    left = array[start];
                }
            }
        }
    }
}
