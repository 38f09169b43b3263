package com.prisario.mediaplayer.entity;

import java.util.List;

/**
 * Videos that are copies of one another: the key their files share (see
 * DuplicateFinder.computeFileKey), how many there are, the one shown for the group and all of
 * them in list order.
 */
public class MediaItemGroup {

    private final String key;
    private final int count;
    private final MediaItem mediaItem;
    private final List<MediaItem> items;

    public MediaItemGroup(String key, int count, MediaItem mediaItem, List<MediaItem> items) {
        this.key = key;
        this.count = count;
        this.mediaItem = mediaItem;
        this.items = items;
    }

    public String getKey() {
        return key;
    }

    public int getCount() {
        return count;
    }

    /**
     * The item that stands for the group in lists (the first copy found).
     */
    public MediaItem getMediaItem() {
        return mediaItem;
    }

    /**
     * The live list of copies; callers may change it.
     */
    public List<MediaItem> getItems() {
        return items;
    }
}
