package app.media.sort.set;

import com.prisario.mediaplayer.entity.MediaSet;

import app.media.sort.SetSorter;

public class TitleSetSorter extends SetSorter {

    @Override
    public String getSortField() {
        return "title";
    }

    /**
     * Null names sort after non-null names. Otherwise names are compared ignoring case.
     */
    @Override
    public int compare(MediaSet arg0, MediaSet arg1) {
        if (arg0.getName() == null) {
            return 1;
        } else if (arg1.getName() == null) {
            return -1;
        }
        return arg0.getName().compareToIgnoreCase(arg1.getName());
    }
}
