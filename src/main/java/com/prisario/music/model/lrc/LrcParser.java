/*
 * Parses lyric text line by line into LyricLine lists. parseTimed reads time tags only from the
 * start of each line, turns a line with several tags into one entry per tag, applies the last
 * offset tag to every entry and sorts them by time. parsePlain keeps each text line that is not a
 * header tag, all at time zero.
 */
package com.prisario.music.model.lrc;

import com.prisario.music.entity.LyricLine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the LRC format: "[mm:ss.xx]text" lines (a line may carry several time tags), an
 * "[offset:ms]" tag and tag-only header lines such as "[ar:...]", which are skipped.
 */
class LrcParser {

    /**
     * Minutes take 1–3 digits and seconds 1–2, with an optional 1–3 digit fraction after '.' or
     * ':', so "[01:02.50]" and "[1:2]" both match.
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");
    private static final Pattern OFFSET_TAG = Pattern.compile("\\[offset:\\s*([+-]?\\d+)\\s*\\]", Pattern.CASE_INSENSITIVE);
    private static final Pattern OTHER_TAG = Pattern.compile("^\\[[a-zA-Z]+:.*\\]$");

    /**
     * The timed lines sorted by time; empty when the text has no time tags.
     */
    static List<LyricLine> parseTimed(String content) throws IOException {
        List<LyricLine> lines = new ArrayList<>();
        long offset = 0;
        BufferedReader reader = new BufferedReader(new StringReader(content));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            Matcher offsetMatcher = OFFSET_TAG.matcher(line);
            // matches() needs the offset tag to be the whole trimmed line, and a later offset line
            // replaces an earlier one.
            if (offsetMatcher.matches()) {
                offset = Long.parseLong(offsetMatcher.group(1));
                continue;
            }
            Matcher matcher = TIME_TAG.matcher(line);
            List<Long> times = new ArrayList<>();
            int textStart = 0;
            // Only tags that follow one another from the line's start count: "[00:10]a[00:20]b"
            // gives one time, 10000 ms, with the text "a[00:20]b".
            while (matcher.find() && matcher.start() == textStart) {
                times.add(toMillis(matcher.group(1), matcher.group(2), matcher.group(3)));
                textStart = matcher.end();
            }
            // Lines without a leading time tag, header tags among them, add nothing.
            if (times.isEmpty()) {
                continue;
            }
            // The text may be empty: "[00:30]" alone gives a blank line at 30000 ms.
            String text = line.substring(textStart).trim();
            for (Long time : times) {
                lines.add(new LyricLine(time, text));
            }
        }
        // A positive offset shows the lyrics earlier.
        if (offset != 0) {
            for (LyricLine lyricLine : lines) {
                // Clamped at zero: an offset of 500 moves a 300 ms line to 0, not to -200.
                lyricLine.setBeginTime(Math.max(0, lyricLine.getBeginTime() - offset));
            }
        }
        // The sort is stable, so lines with equal times keep their order in the file.
        Collections.sort(lines, new Comparator<LyricLine>() {
            @Override
            public int compare(LyricLine a, LyricLine b) {
                return Long.compare(a.getBeginTime(), b.getBeginTime());
            }
        });
        return lines;
    }

    /**
     * The non-empty lines of untimed text, header tags left out.
     */
    static List<LyricLine> parsePlain(String content) throws IOException {
        List<LyricLine> lines = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new StringReader(content));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || OTHER_TAG.matcher(line).matches()) {
                continue;
            }
            // Every plain line gets time 0, since untimed text carries no positions.
            lines.add(new LyricLine(0, line));
        }
        return lines;
    }

    /**
     * "01:02.5" is 62500 ms, "01:02.05" 62050 ms and "01:02.005" 62005 ms.
     */
    private static long toMillis(String minutes, String seconds, String fraction) {
        long millis = Long.parseLong(minutes) * 60000L + Long.parseLong(seconds) * 1000L;
        if (fraction != null) {
            int value = Integer.parseInt(fraction);
            // The scale follows the digit count, not the value, so a leading zero changes the
            // result.
            if (fraction.length() == 1) {
                value *= 100;
            } else if (fraction.length() == 2) {
                value *= 10;
            }
            millis += value;
        }
        return millis;
    }
}
