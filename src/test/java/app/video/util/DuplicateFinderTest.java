/*
 * Checks DuplicateFinder against real files in a temporary folder. Items whose files hold the same
 * bytes form one group, headed by the first such item, and files that cannot be read form no
 * group.
 */
package app.video.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaItemGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DuplicateFinderTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Writes content to a new temp file and returns an item holding only its path, so only the
     * path and the file's bytes can tell items apart.
     */
    private MediaItem video(String name, byte[] content) throws IOException {
        File file = temp.newFile(name);
        Files.write(file.toPath(), content);
        MediaItem item = new MediaItem();
        item.setPath(file.getPath());
        return item;
    }

    /**
     * Fills size bytes with 5 and, when changedAt is not negative, sets that one byte to 9. For
     * example, bytes(40_000, 30_000) differs from bytes(40_000, -1) only at offset 30000.
     */
    private static byte[] bytes(int size, int changedAt) {
        byte[] content = new byte[size];
        Arrays.fill(content, (byte) 5);
        if (changedAt >= 0) {
            content[changedAt] = 9;
        }
        return content;
    }

    @Test
    public void filesThatDifferOnlyPastTheFirstReadBlockAreNoCopies() throws Exception {
        MediaItem first = video("a.mp4", bytes(40_000, -1));
        MediaItem other = video("b.mp4", bytes(40_000, 30_000));
        MediaItem copy = video("c.mp4", bytes(40_000, -1));

        // a and c are identical while b differs at offset 30000, so the result must be one group
        // of two with a first and as its head, and b left out.
        List<MediaItemGroup> groups = DuplicateFinder.findDuplicates(Arrays.asList(first, other, copy));

        assertEquals(1, groups.size());
        assertEquals(2, groups.get(0).getCount());
        assertSame(first, groups.get(0).getMediaItem());
        assertEquals(Arrays.asList(first, copy), groups.get(0).getItems());
    }

    @Test
    public void videosThatCannotBeReadAreNoCopiesOfEachOther() throws Exception {
        MediaItem first = video("a.mp4", bytes(40_000, -1));
        MediaItem other = video("b.mp4", bytes(20_000, 100));
        // Both files are deleted before the search, so neither can be read; the result must be
        // empty rather than a group of two.
        new File(first.getPath()).delete();
        new File(other.getPath()).delete();

        List<MediaItemGroup> groups = DuplicateFinder.findDuplicates(Arrays.asList(first, other));

        assertEquals(0, groups.size());
    }
}
