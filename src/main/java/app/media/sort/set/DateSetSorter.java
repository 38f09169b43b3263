/*
 * Orders sets with the larger date first, breaks equal dates by name, and inverts any reverse flag
 * it is given.
 */
package app.media.sort.set;

import com.prisario.mediaplayer.entity.MediaSet;

public class DateSetSorter extends TitleSetSorter {
    @Override
    public String getSortField() {
        return "max(date)";
    }

    @Override
    public void setReversed(boolean reversed) {
        // With a saved flag of false the list is still reversed, so dates 100 and 200 end up as
        // 100, then 200.
        super.setReversed(!reversed);
    }

    @Override
    public int compare(MediaSet first, MediaSet second) {
        // The long difference is reduced to its sign because it may not fit in an int.
        long result = second.getDate() - first.getDate();
        if (result > 0) {
            return 1;
        } else if (result < 0) {
            return -1;
        }
        return super.compare(first, second);
    }

}
