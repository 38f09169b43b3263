package app.media.sort.folder;

import com.prisario.mediaplayer.entity.MediaSet;

import app.media.sort.set.TitleSetSorter;

/**
 * Orders video folders newest first (by the date of their newest video), then by name.
 */
public class VideoFolderDateSetSorter extends TitleSetSorter {

    @Override
    public String getSortField() {
        return "video_folder_date";
    }

    @Override
    public int compare(MediaSet set1, MediaSet set2) {
        int result = Long.compare(set2.getDate(), set1.getDate());
        return result != 0 ? result : super.compare(set1, set2);
    }
}
