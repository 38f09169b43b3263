package app.lyric.timerange;

/**
 * Holds a cursor into a doubly linked list of time ranges kept in start order. Every lookup moves
 * the cursor, so the next search starts from the last visited node.
 */
public class TimeRangeTree {
    private final String label;
    private TimeRangeNode root;

    public TimeRangeTree(String str, TimeRangeNode timeRangeNode) {
        this.label = str;
        this.root = timeRangeNode;
    }

    // Moves the cursor toward the given time and returns the distance to the next boundary, capped at 20, or -1
    public long timeUntilNext(long j) {
        long j2;
        if (this.root == null) {
            return -1;
        }
        if (j < this.root.getStart()) {
            do {
                j2 = this.root.getStart();
                // The assignment inside the condition steps the cursor back one node before
                // comparing with its end.
                if (this.root.isFirst() || j > (this.root = this.root.getPrev()).getEnd()) {
                    break;
                }
                j2 = this.root.getEnd();
            } while (j <= this.root.getStart());
        } else if (j > this.root.getEnd()) {
            j2 = -1;
            while (!this.root.isLast()) {
                this.root = this.root.getNext();
                if (j < this.root.getStart()) {
                    j2 = this.root.getStart();
                    break;
                }
                if (j < this.root.getEnd()) {
                    j2 = this.root.getEnd();
                    break;
                }
            }
        } else {
            j2 = this.root.getEnd();
        }
        // Example: j = 100 with the next boundary at 130 gives 20, and at 110 gives 10. A boundary
        // before j gives -1.
        return (j2 >= j) ? Math.min(20L, j2 - j) : -1;
    }

    /**
     * Returns the node whose range contains j, or null for a gap or a time outside the list. A
     * start is inclusive and an end exclusive, except for the cursor node, which still matches at
     * its end.
     */
    public TimeRangeNode findNode(long j) {
        if (this.root == null) {
            return null;
        }
        if (j < this.root.getStart()) {
            while (!this.root.isFirst()) {
                this.root = this.root.getPrev();
                if (j >= this.root.getEnd()) {
                    return null;
                }
                if (j >= this.root.getStart()) {
                    return this.root;
                }
            }
            return null;
        } else {
            if (j <= this.root.getEnd()) {
                return this.root;
            }
            while (!this.root.isLast()) {
                this.root = this.root.getNext();
                if (j < this.root.getStart()) {
                    return null;
                }
                if (j < this.root.getEnd()) {
                    return this.root;
                }
            }
            return null;
        }
    }

    public String getLabel() {
        return this.label;
    }
}
