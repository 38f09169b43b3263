/*
 * Maps folder flags, set type codes and a device setting to drawable resource ids.
 * getTypeIconWithFlag and getTypeIconFallback hold the same table and neither reads playing, so
 * editing one without the other makes them disagree.
 */
package com.prisario.music.model.image;

import com.lb.library.DeviceUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class MusicIcons {
    public static int getFolderIcon() {
        return R.drawable.vector_icon_folder;
    }

    public static int getFolderOrLrcIcon(boolean isFolder) {
        // true gives the folder icon and false the lrc icon.
        return isFolder ? R.drawable.vector_icon_folder : R.drawable.vector_icon_lrc;
    }

    public static int getTypeIcon(int type) {
        // playing is false here, though the result never depends on it.
        return getTypeIconWithFlag(type, false);
    }

    public static int getTypeIconWithFlag(int type, boolean playing) {
        // E.g. -5 gives the album icon and -4 the artist icon; any unlisted code such as 0, 2 or
        // -7 falls to the playlist icon.
        switch (type) {
            case -14:
                return R.drawable.vector_default_hidden_folder;
            case -11:
                return R.drawable.vector_icon_most_play;
            case -8:
                return R.drawable.vector_icon_genres;
            case -6:
                return R.drawable.vector_icon_folder;
            case -5:
                return R.drawable.vector_icon_album;
            case -4:
                return R.drawable.vector_icon_artist;
            case -3:
                return R.drawable.vector_icon_recent_add;
            case -2:
                return R.drawable.vector_icon_recent_play;
            case -1:
                return R.drawable.vector_icon_music;
            case 1:
                return R.drawable.vector_icon_favourite;
            default:
                return R.drawable.vector_icon_playlist;
        }
    }

    public static int getDefaultAlbumIcon() {
        // Uses the notification album drawable when DeviceUtils.useNotifyIcons() is true,
        // otherwise the large music drawable.
        return DeviceUtils.useNotifyIcons() ? R.drawable.notify_default_album : R.drawable.th_music_large;
    }

    public static int getTypeIconFallback(int type, boolean playing) {
        // Same mapping as getTypeIconWithFlag, case for case.
        switch (type) {
            case -14:
                return R.drawable.vector_default_hidden_folder;
            case -11:
                return R.drawable.vector_icon_most_play;
            case -8:
                return R.drawable.vector_icon_genres;
            case -6:
                return R.drawable.vector_icon_folder;
            case -5:
                return R.drawable.vector_icon_album;
            case -4:
                return R.drawable.vector_icon_artist;
            case -3:
                return R.drawable.vector_icon_recent_add;
            case -2:
                return R.drawable.vector_icon_recent_play;
            case -1:
                return R.drawable.vector_icon_music;
            case 1:
                return R.drawable.vector_icon_favourite;
            default:
                return R.drawable.vector_icon_playlist;
        }
    }
}
