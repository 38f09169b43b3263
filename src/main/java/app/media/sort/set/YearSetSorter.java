package app.media.sort.set;

import com.prisario.mediaplayer.entity.MediaSet;

public class YearSetSorter extends TitleSetSorter {

    @Override
    public String getSortField() {
        return "year";
    }

    /**
     * Only the sort field differs from title order; sets are compared by name alone.
     */
    @Override
    public int compare(MediaSet arg0, MediaSet arg1) {
        return super.compare(arg0, arg1);
    }
}
