/*
 * Orders folders newest first by modification date, reading the date from the file system on first
 * use and caching it on the set.
 */
package app.sort.set;

import com.prisario.music.entity.MusicSet;

import java.io.File;

public class SetDateComparator extends SetNameComparator {
    public int compare(MusicSet musicSet, MusicSet musicSet2) {
        int compareLong;
        // Null names give -1 or 1 and are still subject to reverse below.
        if (musicSet.getName() == null) {
            compareLong = -1;
        } else if (musicSet2.getName() == null) {
            compareLong = 1;
        } else {
            // lazily fill in the date from the file's modification time
            if (musicSet.getDate() == 0) {
                musicSet.setDate(new File(musicSet.getName()).lastModified());
            }
            if (musicSet2.getDate() == 0) {
                musicSet2.setDate(new File(musicSet2.getName()).lastModified());
            }
            compareLong = compareLong(musicSet2.getDate(), musicSet.getDate());
            if (compareLong == 0) {
                // The name order is negated; with reverse off, equal dates list names Z to A,
                // since the superclass applies reverse itself.
                return -super.compare(musicSet, musicSet2);
            }
        }
        return this.reverse ? -compareLong : compareLong;
    }
}
