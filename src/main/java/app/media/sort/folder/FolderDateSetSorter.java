package app.media.sort.folder;

import com.prisario.mediaplayer.entity.MediaSet;

import app.media.sort.set.TitleSetSorter;

/**
 * Orders music folders newest first (by the set's date), then by name.
 */
public class FolderDateSetSorter extends TitleSetSorter {

    @Override
    public String getSortField() {
        return "music_folder_date";
    }

    @Override
    public int compare(MediaSet set1, MediaSet set2) {
        int result = Long.compare(set2.getDate(), set1.getDate());
        return result != 0 ? result : super.compare(set1, set2);
    }
}
