/*
 * Reports year as its sort field but compares exactly like the title sorter, by name only.
 */
package app.media.sort.set;

import com.prisario.mediaplayer.entity.MediaSet;

public class YearSetSorter extends TitleSetSorter {

    @Override
    public String getSortField() {
        return "year";
    }

    @Override
    public int compare(MediaSet first, MediaSet second) {
        return super.compare(first, second);
    }
}
