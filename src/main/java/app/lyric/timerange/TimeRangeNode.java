/*
 * Holds one timed text segment, with a start, an end and its text, as a node in a doubly linked
 * list. Callers set the prev and next links separately, so they must keep both directions
 * consistent. The navigation methods and the isFirst, isLast and isSingle checks read only those
 * links, and toString prints the whole list from its head whichever node it is called on.
 */
package app.lyric.timerange;

public class TimeRangeNode {
    private long end;
    private TimeRangeNode next;
    private TimeRangeNode prev;
    private long start;
    private String text;

    /**
     * Follows next links until it reaches a node that has none. A node with no successor returns
     * itself.
     */
    public TimeRangeNode getLast() {
        TimeRangeNode timeRangeNode = this;
        while (timeRangeNode.getNext() != null) {
            timeRangeNode = timeRangeNode.getNext();
        }
        return timeRangeNode;
    }

    public long getEnd() {
        return this.end;
    }

    public TimeRangeNode getFirst() {
        // Follows prev links back to the head, so the result is the same from any node in the
        // list.
        TimeRangeNode timeRangeNode = this;
        while (timeRangeNode.getPrev() != null) {
            timeRangeNode = timeRangeNode.getPrev();
        }
        return timeRangeNode;
    }

    public TimeRangeNode getNext() {
        return this.next;
    }

    public TimeRangeNode getPrev() {
        return this.prev;
    }

    public long getStart() {
        return this.start;
    }

    public String getText() {
        return this.text;
    }

    public boolean isSingle() {
        return this.prev == null && this.next == null;
    }

    public boolean isFirst() {
        return this.prev == null;
    }

    public boolean isLast() {
        return this.next == null;
    }

    public void setEnd(long j) {
        this.end = j;
    }

    public void setNext(TimeRangeNode timeRangeNode) {
        this.next = timeRangeNode;
    }

    public void setPrev(TimeRangeNode timeRangeNode) {
        this.prev = timeRangeNode;
    }

    public void setStart(long j) {
        this.start = j;
    }

    public void setText(String text) {
        // Only one trailing newline is removed, so "a\n\n" is stored as "a\n". A null argument
        // throws NullPointerException.
        if (text.endsWith("\n")) {
            text = text.substring(0, text.length() - 1);
        }
        this.text = text;
    }

    @Override
    public String toString() {
        // Each node gives one line, "start - end - text", ending in a newline.
        TimeRangeNode first = getFirst();
        String dump = "";
        do {
            dump = dump + first.getStart() + " - " + first.getEnd() + " - " + first.getText() + "\n";
            first = first.getNext();
        } while (first != null);
        return dump;
    }
}
