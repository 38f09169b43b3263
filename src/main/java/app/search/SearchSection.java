/*
 * Holds one result group: all items built from a list of songs or sets, the subset matching the
 * current keyword, and an expanded flag that starts false, so sections open collapsed. setMusics
 * or setMusicSets fill the group, and filter must then run before anything is visible.
 */
package app.search;

import android.text.TextUtils;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

public class SearchSection {
    /**
     * Passed by the adapter to TextView.setText as a string resource ID for the header title.
     */
    private final int sectionIndex;
    private boolean expanded;

    private final List<SearchItem> allItems;
    private final List<SearchItem> visibleItems;

    public SearchSection(int index) {
        this.sectionIndex = index;
        this.allItems = new ArrayList<>();
        this.visibleItems = new ArrayList<>();
    }

    /**
     * A null or empty keyword shows every item; otherwise matches keep their original order.
     */
    public void filter(String keyword) {
        visibleItems.clear();
        if (TextUtils.isEmpty(keyword)) {
            visibleItems.addAll(allItems);
        } else {
            for (SearchItem item : allItems) {
                if (item.matchesQuery(keyword)) {
                    visibleItems.add(item);
                }
            }
        }
    }

    public SearchItem getVisibleItem(int index) {
        return visibleItems.get(index);
    }

    public int getVisibleCount() {
        return visibleItems.size();
    }

    public int getIndex() {
        return sectionIndex;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Replaces any previous contents and empties the visible list; a null list leaves the section
     * empty.
     */
    public void setMusics(List<Music> musicList) {
        allItems.clear();
        visibleItems.clear();
        if (musicList != null) {
            for (Music music : musicList) {
                allItems.add(new MusicSearchItem(music));
            }
        }
    }

    public void setMusicSets(List<MusicSet> musicSetList) {
        allItems.clear();
        visibleItems.clear();
        if (musicSetList != null) {
            for (MusicSet set : musicSetList) {
                allItems.add(new MusicSetSearchItem(set));
            }
        }
    }
}
