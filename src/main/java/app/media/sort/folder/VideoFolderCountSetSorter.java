package app.media.sort.folder;

import com.prisario.mediaplayer.entity.MediaSet;

import app.media.sort.set.TitleSetSorter;

/**
 * Orders video folders by how many videos they hold, most first, then by name.
 */
public class VideoFolderCountSetSorter extends TitleSetSorter {

    @Override
    public String getSortField() {
        return "video_folder_amount";
    }

    @Override
    public int compare(MediaSet set1, MediaSet set2) {
        int result = Integer.compare(set2.getVideoCount(), set1.getVideoCount());
        return result != 0 ? result : super.compare(set1, set2);
    }
}
