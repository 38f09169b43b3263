package app.media.sort.artist;

import app.media.sort.set.TitleSetSorter;

/**
 * Orders artists by name, ignoring case.
 */
public class DefaultAlbumSetSorter extends TitleSetSorter {

    @Override
    public String getSortField() {
        return "title";
    }
}
