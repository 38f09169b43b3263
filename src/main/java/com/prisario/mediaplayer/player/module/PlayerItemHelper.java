package com.prisario.mediaplayer.player.module;

import com.prisario.mediaplayer.entity.MediaItem;
import com.lb.library.ObjectUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Small list helpers for the video player's items: wrapping one item in a list, finding an item's
 * index and telling whether two items are the same media.
 */
public class PlayerItemHelper {

    private PlayerItemHelper() {
    }

    /**
     * A new modifiable list holding just the item.
     */
    public static <T> List<T> asList(T item) {
        List<T> list = new ArrayList<>(1);
        list.add(item);
        return list;
    }

    public static <T> List<T> toList(T item) {
        return asList(item);
    }

    /**
     * Index of the first element equal to item, or -1 (also for a null list).
     */
    public static <T> int indexOf(List<T> items, T item) {
        return indexOf(items, item, -1);
    }

    /**
     * Index of the first element equal to item, or defaultIndex when there is none.
     */
    public static <T> int indexOf(List<T> items, T item, int defaultIndex) {
        if (items == null || item == null) {
            return defaultIndex;
        }
        int index = items.indexOf(item);
        return index < 0 ? defaultIndex : index;
    }

    /**
     * True when both items exist and name the same media (same type and path).
     */
    public static boolean isSameItem(MediaItem item1, MediaItem item2) {
        return item1 != null && item2 != null && ObjectUtils.equals(item1, item2);
    }

    /**
     * The given file suffixes in lower case, as a list for suffix filters.
     */
    public static List<String> getSuffixes(String... suffixes) {
        List<String> list = new ArrayList<>(suffixes.length);
        for (String suffix : suffixes) {
            if (suffix != null) {
                list.add(suffix.toLowerCase(Locale.ENGLISH));
            }
        }
        return list;
    }
}
