/*
 * Writes subtitle text to temp files named .srt, .vtt or .lrc and parses each one with
 * SubtitleParser.parse. Every line is rendered as "start-end text" in milliseconds, so one list
 * comparison checks the times, the text cleanup, the order and which blocks were dropped.
 */
package com.prisario.mediaplayer.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SubtitleParserTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private List<String> cues(String name, String text) throws IOException {
        File file = temp.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        List<String> cues = new ArrayList<>();
        for (SubtitleLine line : SubtitleParser.parse(file)) {
            cues.add(line.getStart() + "-" + line.getEnd() + " " + line.getText());
        }
        return cues;
    }

    @Test
    public void srtCuesKeepTheirTimesAndLinesWithoutStylingInTimeOrder() throws IOException {
        // 01:02:03,045 is 3,723,045 ms; that cue comes first in the file but last here, so cues
        // are sorted by start time. The CRLF endings, the {\an8} position tag and the <i> and
        // <font> tags are gone, and the two text lines are joined with \n.
        assertEquals(Arrays.asList(
                        "1000-2500 Top line\nsecond line",
                        "3723045-3725004 Late"),
                cues("a.srt", "2\r\n01:02:03,045 --> 01:02:05,004\r\nLate\r\n\r\n"
                        + "1\r\n00:00:01,000 --> 00:00:02,500\r\n{\\an8}<i>Top</i> line\r\n<font color=\"red\">second</font> line\r\n"));
    }

    @Test
    public void vttSkipsHeaderNotesAndIdsAndReadsShortTimesAndFractions() throws IOException {
        // The BOM, the WEBVTT header, the NOTE block and the "intro" id are all skipped. Short
        // times start at minutes: 01:02.5 is 62,500 ms, 01:03.25 is 63,250 and 59:59.000 is
        // 3,599,000. Cue settings after the end time and the <v Anna> tag are dropped.
        assertEquals(Arrays.asList(
                        "62500-63250 Short",
                        "3599000-3601000 Across the hour",
                        "3601000-3602005 With settings"),
                cues("b.vtt", "\uFEFFWEBVTT - a film\n\nNOTE written by hand\nnot a cue\n\n"
                        + "intro\n01:02.5 --> 01:03.25\nShort\n\n"
                        + "59:59.000 --> 01:00:01.000\nAcross the hour\n\n"
                        + "01:00:01.000 --> 01:00:02.005 align:start position:10%\n<v Anna>With settings\n"));
    }

    @Test
    public void malformedBlocksAreDroppedAndTheRestIsKept() throws IOException {
        // The block with a "->" arrow is dropped, as is the text at the top, while the well-formed
        // cue keeps 5000-6000.
        assertEquals(Arrays.asList("5000-6000 Good"),
                cues("c.srt", "garbage at the top\n\n"
                        + "1\n00:00:01,000 -> 00:00:02,000\nBroken arrow\n\n"
                        + "3\n00:00:05,000 --> 00:00:06,000\nGood\n"));
        // Text without any times and an empty file both give an empty list rather than an error.
        assertTrue(cues("d.srt", "just some text\nwith no times at all\n").isEmpty());
        assertTrue(cues("e.srt", "").isEmpty());
    }

    @Test
    public void timedLyricLinesLastUntilTheNextOneAndTheLastForFiveSeconds() throws IOException {
        // Metadata tags give no lines, and a line with two stamps gives two cues. Each line lasts
        // until the next stamp, even a stamp with no text: Verse at 2,500 ends at [00:04:00] =
        // 4,000, and Chorus at 12,340 ends at [00:20] = 20,000. The last line, End, gets 5,000 ms
        // and so runs to 35,000, with its <00:30.000> word stamp removed.
        assertEquals(Arrays.asList(
                        "1000-2500 Chorus",
                        "2500-4000 Verse",
                        "12340-20000 Chorus",
                        "30000-35000 End"),
                cues("f.lrc", "[ti:Song]\n[ar:Someone]\n[offset:0]\n"
                        + "[00:02.5]Verse\n"
                        + "[00:01.00][00:12.34]Chorus\n"
                        + "[00:04:00]\n"
                        + "[00:20]\n"
                        + "[00:30.000]<00:30.000>End\n"));
    }
}
