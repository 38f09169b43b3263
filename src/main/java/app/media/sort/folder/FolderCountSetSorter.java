package app.media.sort.folder;

import com.prisario.mediaplayer.entity.MediaSet;

import app.media.sort.set.TitleSetSorter;

/**
 * Orders music folders by how many songs they hold, most first, then by name.
 */
public class FolderCountSetSorter extends TitleSetSorter {

    @Override
    public String getSortField() {
        return "music_folder_amount";
    }

    @Override
    public int compare(MediaSet set1, MediaSet set2) {
        int result = Integer.compare(set2.getVideoCount(), set1.getVideoCount());
        return result != 0 ? result : super.compare(set1, set2);
    }
}
