/*
 * Reads a subtitle file into time-ordered cues. parse loads every line as UTF-8, then tries
 * SubRip/WebVTT cue blocks through parseCues and parseCueTimes, and only when that finds nothing
 * reads bracketed lyric timestamps through parseTimedLines. Both paths strip markup with TAGS and
 * turn time fields into milliseconds with toMillis, and parse sorts whichever list comes back by
 * start time.
 */
package com.prisario.mediaplayer.subtitle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads subtitle files into cues: SubRip (.srt) and WebVTT (.vtt) cue blocks, and timed lyric
 * lines ([mm:ss.xx] text, as in .lrc), where each line lasts until the next one.
 */
public class SubtitleParser {

    /**
     * Start and end; either may leave out its hours (WebVTT), e.g. "59:59.000 --> 01:00:01.000".
     */
    private static final Pattern CUE_TIME = Pattern.compile(
            "(?:(\\d+):)?(\\d{1,2}):(\\d{1,2})[,.](\\d{1,3})\\s*-->\\s*(?:(\\d+):)?(\\d{1,2}):(\\d{1,2})[,.](\\d{1,3})");
    /**
     * Minutes may have any number of digits, and the fraction is optional and may follow a dot or
     * a colon, so "[1:05]" gives 65000 ms.
     */
    private static final Pattern LRC_TIME = Pattern.compile("\\[(\\d+):(\\d{1,2})(?:[.:](\\d{1,3}))?]");
    private static final Pattern TAGS = Pattern.compile("<[^>]*>|\\{[^}]*}");
    /**
     * How long the last timed lyric line stays shown.
     */
    private static final long LAST_LINE_MILLIS = 5000;

    private SubtitleParser() {
    }

    /**
     * The cues of the file in time order; an empty list when it holds none.
     */
    public static List<SubtitleLine> parse(File file) throws IOException {
        List<String> lines = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Removing the byte order mark matters for lyric lines, whose first tag must start
                // at index 0 of the line.
                lines.add(line.replace("\uFEFF", ""));
            }
        } finally {
            reader.close();
        }
        List<SubtitleLine> cues = parseCues(lines);
        // A file with even one cue timing line is read only as cues, and any lyric tags in it are
        // ignored.
        if (cues.isEmpty()) {
            cues = parseTimedLines(lines);
        }
        // Collections.sort is stable, so cues with equal starts keep their file order.
        Collections.sort(cues, new Comparator<SubtitleLine>() {
            @Override
            public int compare(SubtitleLine a, SubtitleLine b) {
                return Long.compare(a.getStart(), b.getStart());
            }
        });
        return cues;
    }

    private static List<SubtitleLine> parseCues(List<String> lines) {
        List<SubtitleLine> cues = new ArrayList<>();
        int i = 0;
        while (i < lines.size()) {
            String line = lines.get(i).trim();
            long[] times = parseCueTimes(line);
            // The index moves past the line before the check, so index numbers, a WEBVTT header
            // and other non-timing lines are stepped over.
            i++;
            if (times == null) {
                continue;
            }
            StringBuilder text = new StringBuilder();
            // Text runs to the first blank line or the end of the file. A timing line followed
            // directly by a blank line adds a cue with empty text.
            while (i < lines.size() && lines.get(i).trim().length() > 0) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(TAGS.matcher(lines.get(i).trim()).replaceAll(""));
                i++;
            }
            cues.add(new SubtitleLine(times[0], times[1], text.toString()));
        }
        return cues;
    }

    private static long[] parseCueTimes(String line) {
        Matcher matcher = CUE_TIME.matcher(line);
        // find rather than a full match, so WebVTT cue settings after the end time are ignored;
        // "00:01:02,500 --> 00:01:04,000" gives 62500 and 64000.
        if (matcher.find()) {
            return new long[]{
                    toMillis(matcher.group(1) == null ? "0" : matcher.group(1), matcher.group(2), matcher.group(3), matcher.group(4)),
                    toMillis(matcher.group(5) == null ? "0" : matcher.group(5), matcher.group(6), matcher.group(7), matcher.group(8))};
        }
        return null;
    }

    private static List<SubtitleLine> parseTimedLines(List<String> lines) {
        List<long[]> starts = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        for (String line : lines) {
            Matcher matcher = LRC_TIME.matcher(line);
            List<Long> times = new ArrayList<>();
            int textStart = 0;
            // Only tags that follow one another from the line's start count, so
            // "[00:12.00][00:30.50]Hi" gives two entries, 12000 and 30500, both with text "Hi". A
            // line such as "[ar:x]" matches no tag and adds nothing.
            while (matcher.find() && matcher.start() == textStart) {
                times.add(toMillis("0", matcher.group(1), matcher.group(2),
                        matcher.group(3) == null ? "0" : matcher.group(3)));
                textStart = matcher.end();
            }
            String text = TAGS.matcher(line.substring(textStart).trim()).replaceAll("");
            for (Long time : times) {
                starts.add(new long[]{time});
                texts.add(text);
            }
        }
        // The indexes are sorted instead of the lists themselves, so each start stays paired with
        // its text.
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < starts.size(); i++) {
            order.add(i);
        }
        final List<long[]> startTimes = starts;
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Long.compare(startTimes.get(a)[0], startTimes.get(b)[0]);
            }
        });
        List<SubtitleLine> cues = new ArrayList<>();
        for (int k = 0; k < order.size(); k++) {
            long start = starts.get(order.get(k))[0];
            // A line with empty text still marks where the line before it ends, even though it
            // adds no cue itself.
            long end = k + 1 < order.size() ? starts.get(order.get(k + 1))[0] : start + LAST_LINE_MILLIS;
            String text = texts.get(order.get(k));
            if (text.length() > 0) {
                cues.add(new SubtitleLine(start, end, text));
            }
        }
        return cues;
    }

    /**
     * Hours, minutes, seconds and a fraction ("5" = 500 ms, "05" = 50 ms, "005" = 5 ms) in ms.
     */
    private static long toMillis(String hours, String minutes, String seconds, String fraction) {
        // For example, hours "1", minutes "02", seconds "03" and fraction "5" give
        // ((1*60+2)*60+3)*1000+500 = 3723500 ms.
        long millis = Long.parseLong(fraction);
        if (fraction.length() == 1) {
            millis *= 100;
        } else if (fraction.length() == 2) {
            millis *= 10;
        }
        return ((Long.parseLong(hours) * 60 + Long.parseLong(minutes)) * 60 + Long.parseLong(seconds)) * 1000 + millis;
    }
}
