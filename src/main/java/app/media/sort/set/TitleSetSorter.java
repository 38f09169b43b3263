/*
 * Base comparator that orders sets by name, ignoring case. Sets with a null name go after named
 * ones. The other set sorters fall back to it when their own keys are equal.
 */
package app.media.sort.set;

import com.prisario.mediaplayer.entity.MediaSet;

import app.media.sort.SetSorter;

public class TitleSetSorter extends SetSorter {

    @Override
    public String getSortField() {
        return "title";
    }

    @Override
    public int compare(MediaSet first, MediaSet second) {
        if (first.getName() == null) {
            return 1;
        } else if (second.getName() == null) {
            return -1;
        }
        return first.getName().compareToIgnoreCase(second.getName());
    }
}
