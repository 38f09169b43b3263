/*
 * Tests of lyric loading through LrcSearcher.load: each test writes a .lrc beside an empty .mp3
 * with the same base name in a temporary folder and points a Music at the song. Results are
 * checked through the LyricText state and through each line rendered as "beginTime text" in
 * milliseconds. The cases cover lines with several time tags, fraction lengths, offsets in both
 * directions, dropping of header, untimed and malformed lines, untimed plain text, files with
 * nothing to show, and files in UTF-8 with a byte order mark, UTF-16 and GBK.
 */
package com.prisario.music.model.lrc;

import static org.junit.Assert.assertEquals;

import com.prisario.music.entity.LyricText;
import com.prisario.music.entity.Music;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LrcParserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Reads a lyric file beside a song the way the lyric views do, and lists its lines as
     * "time text".
     */
    private List<String> load(String name, byte[] content) throws IOException {
        return lines(loadText(name, content));
    }

    private LyricText loadText(String name, byte[] content) throws IOException {
        File song = new File(folder.getRoot(), name + ".mp3");
        // An empty song file is created so the Music's path names a real file, with the lyric file
        // next to it under the same base name.
        song.createNewFile();
        Files.write(new File(folder.getRoot(), name + ".lrc").toPath(), content);
        Music music = new Music(1);
        music.setPath(song.getAbsolutePath());
        music.setTitle(name);
        return LrcSearcher.load(new LrcQuery(music));
    }

    private static List<String> lines(LyricText text) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < text.getLineCount(); i++) {
            lines.add(text.getLine(i).getBeginTime() + " " + text.getLine(i).getText());
        }
        return lines;
    }

    private static byte[] bytes(String text, Charset charset) {
        return text.getBytes(charset);
    }

    @Test
    public void aLineWithSeveralTimeTagsIsShownAtEachOfThemInTimeOrder() throws IOException {
        LyricText text = loadText("chorus", bytes(
                "[00:12.00][01:40.50]Sing it again\n[00:20.00]Verse two\n", StandardCharsets.UTF_8));

        assertEquals(LyricText.STATE_LOADED, text.getState());
        // One line with two tags appears twice, and all lines are sorted by time, so "Verse two"
        // at 20000 falls between 12000 and 100500 (1 min 40.5 s).
        assertEquals(List.of("12000 Sing it again", "20000 Verse two", "100500 Sing it again"), lines(text));
    }

    @Test
    public void fractionsOfOneTwoOrThreeDigitsAndAColonSeparatorGiveTheirMilliseconds() throws IOException {
        // A fraction counts by its digit count: .5 gives 500 ms, .05 gives 50 and .005 gives 5,
        // while a colon fraction like 04:25 gives 4250 and a tag with no fraction like 01:05 gives
        // 65000.
        assertEquals(List.of("1500 tenths", "2050 hundredths", "3005 thousandths", "4250 colon", "65000 whole"),
                load("fractions", bytes("[00:01.5]tenths\n[00:02.05]hundredths\n[00:03.005]thousandths\n"
                        + "[00:04:25]colon\n[01:05]whole\n", StandardCharsets.UTF_8)));
    }

    @Test
    public void aPositiveOffsetShowsEveryLineEarlierWhereverTheTagStands() throws IOException {
        // An offset of 500 is subtracted from each time even though its tag comes last: 300 - 500
        // stops at 0 and 10000 - 500 gives 9500.
        assertEquals(List.of("0 First", "9500 Second"),
                load("early", bytes("[00:00.30]First\n[00:10.00]Second\n[offset:500]\n", StandardCharsets.UTF_8)));
    }

    @Test
    public void aNegativeOffsetShowsTheLinesLater() throws IOException {
        // A negative offset adds time: 10000 + 250 gives 10250, and a space after the colon in the
        // tag is accepted.
        assertEquals(List.of("10250 Late"),
                load("late", bytes("[offset: -250]\n[00:10.00]Late\n", StandardCharsets.UTF_8)));
    }

    @Test
    public void headerTagsUntimedAndMalformedLinesAreLeftOutAndAnEmptyTimedLineStays() throws IOException {
        String lrc = "[ti:Blue Morning]\n[ar:Nora Vale]\n\nspoken intro\n[0a:10.00]broken tag\n"
                + "not at start [00:02.00]\n  [00:03.00]  Padded  \n[00:05.00]\n[00:07.00]Inner [00:09.00] tag\n";

        // Header tags, the blank line, untimed text, a tag with letters and a tag not at the start
        // are all dropped; surrounding spaces are trimmed, a timed line with no text stays with
        // empty text, and only leading tags are read as times.
        assertEquals(List.of("3000 Padded", "5000 ", "7000 Inner [00:09.00] tag"), load("mixed", bytes(lrc, StandardCharsets.UTF_8)));
    }

    @Test
    public void textWithoutTimesIsShownAsPlainLinesWithoutItsHeaderTags() throws IOException {
        LyricText text = loadText("plain", bytes("[ar:Nora Vale]\nFirst line\n\n  Second line\n", StandardCharsets.UTF_8));

        assertEquals(LyricText.STATE_PLAIN, text.getState());
        // Without any time tags the text is kept as plain lines, each at time 0, with the header
        // tag and blank line dropped, leading spaces trimmed and the state set to STATE_PLAIN.
        assertEquals(List.of("0 First line", "0 Second line"), lines(text));
    }

    @Test
    public void aFileWithNothingToShowCountsAsNoLyrics() throws IOException {
        LyricText text = loadText("empty", bytes("[ar:Nora Vale]\n\n", StandardCharsets.UTF_8));

        // A file with only a header tag and a blank line counts as not found and has no lines.
        assertEquals(LyricText.STATE_NOT_FOUND, text.getState());
        assertEquals(0, text.getLineCount());
    }

    @Test
    public void aUtf8ByteOrderMarkDoesNotHideTheFirstTimeTag() throws IOException {
        byte[] body = bytes("[00:01.00]Café au lait\n[00:02.00]Zweite Zeile\n", StandardCharsets.UTF_8);
        // The three bytes placed before the body are the UTF-8 byte order mark, which must not
        // stop the first tag being read.
        byte[] content = new byte[body.length + 3];
        content[0] = (byte) 0xEF;
        content[1] = (byte) 0xBB;
        content[2] = (byte) 0xBF;
        System.arraycopy(body, 0, content, 3, body.length);

        assertEquals(List.of("1000 Café au lait", "2000 Zweite Zeile"), load("bom", content));
    }

    @Test
    public void utf16WithAByteOrderMarkIsRead() throws IOException {
        assertEquals(List.of("1000 Ночь", "2000 Улица"),
                load("utf16", bytes("\uFEFF[00:01.00]Ночь\n[00:02.00]Улица\n", StandardCharsets.UTF_16LE)));
    }

    @Test
    public void chineseLyricsSavedInGbkAreReadInTheirOwnCharset() throws IOException {
        String lrc = "[00:01.00]床前明月光，疑是地上霜。\n[00:05.00]举头望明月，低头思故乡。\n"
                + "[00:09.00]春眠不觉晓，处处闻啼鸟。\n[00:13.00]夜来风雨声，花落知多少。\n";

        // The base name itself has Chinese characters, a space and a '#', so the lyric file must
        // also be found under such a name.
        assertEquals(List.of("1000 床前明月光，疑是地上霜。", "5000 举头望明月，低头思故乡。",
                        "9000 春眠不觉晓，处处闻啼鸟。", "13000 夜来风雨声，花落知多少。"),
                load("静夜思 #1", bytes(lrc, Charset.forName("GBK"))));
    }
}
