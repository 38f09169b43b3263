package com.prisario.mediaplayer.subtitle;

/**
 * One subtitle cue: the text shown from its start to its end time (milliseconds).
 */
public class SubtitleLine {

    private final long start;
    private final long end;
    private final String text;

    public SubtitleLine(long start, long end, String text) {
        this.start = start;
        this.end = end;
        this.text = text;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public String getText() {
        return text;
    }

    public boolean isShownAt(long time) {
        return time >= start && time < end;
    }
}
