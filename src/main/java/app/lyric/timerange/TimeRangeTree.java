package app.lyric.timerange;

/**
 * Holds a cursor into a doubly linked list of time ranges kept in start order. Every lookup moves
 * the cursor, so the next search starts from the last visited node.
 */
public class TimeRangeTree {
    private final String label;
    private TimeRangeNode cursor;

    public TimeRangeTree(String label, TimeRangeNode first) {
        this.label = label;
        this.cursor = first;
    }

    // Moves the cursor toward the given time and returns the distance to the next boundary, capped at 20, or -1
    public long timeUntilNext(long time) {
        long boundary;
        if (this.cursor == null) {
            return -1;
        }
        if (time < this.cursor.getStart()) {
            do {
                boundary = this.cursor.getStart();
                // The assignment inside the condition steps the cursor back one node before
                // comparing with its end.
                if (this.cursor.isFirst() || time > (this.cursor = this.cursor.getPrev()).getEnd()) {
                    break;
                }
                boundary = this.cursor.getEnd();
            } while (time <= this.cursor.getStart());
        } else if (time > this.cursor.getEnd()) {
            boundary = -1;
            while (!this.cursor.isLast()) {
                this.cursor = this.cursor.getNext();
                if (time < this.cursor.getStart()) {
                    boundary = this.cursor.getStart();
                    break;
                }
                if (time < this.cursor.getEnd()) {
                    boundary = this.cursor.getEnd();
                    break;
                }
            }
        } else {
            boundary = this.cursor.getEnd();
        }
        // Example: time = 100 with the next boundary at 130 gives 20, and at 110 gives 10. A
        // boundary before time gives -1.
        return (boundary >= time) ? Math.min(20L, boundary - time) : -1;
    }

    /**
     * Returns the node whose range contains time, or null for a gap or a time outside the list. A
     * start is inclusive and an end exclusive, except for the cursor node, which still matches at
     * its end.
     */
    public TimeRangeNode findNode(long time) {
        if (this.cursor == null) {
            return null;
        }
        if (time < this.cursor.getStart()) {
            while (!this.cursor.isFirst()) {
                this.cursor = this.cursor.getPrev();
                if (time >= this.cursor.getEnd()) {
                    return null;
                }
                if (time >= this.cursor.getStart()) {
                    return this.cursor;
                }
            }
            return null;
        } else {
            if (time <= this.cursor.getEnd()) {
                return this.cursor;
            }
            while (!this.cursor.isLast()) {
                this.cursor = this.cursor.getNext();
                if (time < this.cursor.getStart()) {
                    return null;
                }
                if (time < this.cursor.getEnd()) {
                    return this.cursor;
                }
            }
            return null;
        }
    }

    public String getLabel() {
        return this.label;
    }
}
