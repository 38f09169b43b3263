package app.media.sort.set;

import com.prisario.mediaplayer.entity.MediaSet;

public class ArtistSetSorter extends TitleSetSorter {
    @Override
    public String getSortField() {
        return "artist";
    }

    /**
     * Case-insensitive order by getCoverPath, with ties broken by name. A null cover path puts
     * that set after the other.
     */
    @Override
    public int compare(MediaSet arg0, MediaSet arg1) {
        if (arg0.getCoverPath() == null) {
            return 1;
        } else if (arg1.getCoverPath() == null) {
            return -1;
        }
        int result = arg0.getCoverPath().compareToIgnoreCase(arg1.getCoverPath());
        return result == 0 ? super.compare(arg0, arg1) : result;
    }
}
