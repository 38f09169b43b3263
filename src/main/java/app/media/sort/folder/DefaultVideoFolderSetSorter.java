package app.media.sort.folder;

import app.media.sort.set.TitleSetSorter;

/**
 * Orders video folders by name, ignoring case.
 */
public class DefaultVideoFolderSetSorter extends TitleSetSorter {

    @Override
    public String getSortField() {
        return "video_folder_name";
    }
}
