/*
 * Sorts songs by the folder part of their path, case-insensitively, with title as the tiebreak; a
 * song with a null path sorts after all others.
 */
package app.media.sort.item;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Orders songs by the folder they are in, then by title.
 */
public class FolderItemSorter extends TitleItemSorter {

    @Override
    public String getSortField() {
        return "folder_path";
    }

    @Override
    public int compare(MediaItem item1, MediaItem item2) {
        int result = compareText(folderOf(item1.getPath()), folderOf(item2.getPath()));
        return result != 0 ? result : super.compare(item1, item2);
    }

    private static String folderOf(String path) {
        if (path == null) {
            return null;
        }
        // A path such as "/a/x/f.mp4" gives the folder "/a/x". Both "f.mp4" and "/f.mp4" give "",
        // which sorts before any named folder.
        int index = path.lastIndexOf('/');
        return index < 0 ? "" : path.substring(0, index);
    }
}
