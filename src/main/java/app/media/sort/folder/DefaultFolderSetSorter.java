package app.media.sort.folder;

import app.media.sort.set.TitleSetSorter;

/**
 * Orders music folders by name, ignoring case.
 */
public class DefaultFolderSetSorter extends TitleSetSorter {

    @Override
    public String getSortField() {
        return "music_folder_name";
    }
}
