/*
 * Places a gift entry into a media list as a placeholder MediaItem with status -5, and picks
 * theme-dependent drawable ids for player buttons and default artwork. insertGiftItem edits the
 * given list in place and returns it paired with the gift's position. The icon methods read the
 * light or dark state from ThemeManager's current theme.
 */
package app.video.util;

import android.content.Context;

import androidx.core.util.Pair;

import app.core.skin.theme.ThemeManager;

import com.prisario.appwall.GiftEntity;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.lb.library.CollectionUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.List;

public class GiftPlaylistHelper {
    /**
     * data.first is the previously known gift position and must be non-null, since it is unboxed.
     * If that slot holds a status -5 item, the item is refreshed from the gift, or removed when
     * the gift is null, and the same index is returned. Otherwise a null gift, or an empty list in
     * any case, returns null. A new entry goes to position 3 when the list has at least 4 items,
     * else it is appended. For example, 10 items give index 3 and 11 items; 2 items give index 2.
     */
    public static Pair<Integer, List<MediaItem>> insertGiftItem(Pair<Integer, List<MediaItem>> data, GiftEntity gift) {
        int index = data.first.intValue();
        List<MediaItem> list = data.second;
        int infoCount = CollectionUtils.size(list);
        if (infoCount == 0) {
            return null;
        }
        boolean insert = true;
        if (index >= 0 && index < infoCount) {
            MediaItem mi = (MediaItem) list.get(index);
            if (mi.getStatus() == -5) {
                if (gift != null) {
                    mi.setTitle(gift.getTitle());
                    mi.setExtraInfo(gift.getDescription());
                    mi.setPath(gift.getIconPath());
                } else {
                    list.remove(index);
                }
                return new Pair<>(Integer.valueOf(index), list);
            }
        }
        if (gift == null) {
            return null;
        }
        MediaItem entity = new MediaItem();
        entity.setStatus(-5);
        entity.setTitle(gift.getTitle());
        entity.setExtraInfo(gift.getDescription());
        entity.setPath(gift.getIconPath());
        if (list.size() < 4) {
            insert = false;
        }
        if (insert) {
            list.add(3, entity);
            index = 3;
        } else {
            list.add(entity);
            index = list.size() - 1;
        }
        return new Pair<>(Integer.valueOf(index), list);
    }

    public static MediaSet createAllVideosSet(Context context, int scope) {
        // Id -1 with the localized "all videos" title and a count of 0; the caller's scope is
        // copied onto the set.
        MediaSet myVideoList = new MediaSet(-1, context.getString(R.string.video_player_queue_all_videos), 0);
        myVideoList.setScope(scope);
        return myVideoList;
    }

    /**
     * 0 selects the lyric icons; any other value selects the subtitle icons, each in the day or
     * night variant.
     */
    public static int getSubtitleIcon(int zimuShow) {
        boolean isDaytype = ThemeManager.getInstance().getCurrentTheme().isLightTheme();
        if (zimuShow == 0) {
            return isDaytype ? R.drawable.video_vector_icon_lrc_day : R.drawable.video_vector_icon_lrc_night;
        } else {
            return isDaytype ? R.drawable.video_vector_icon_subtitle_day : R.drawable.video_vector_icon_subtitle_night;
        }
    }

    /**
     * Only play mode -6 gets the folder icon; every other mode gets the playlist icon.
     */
    public static int getPlaylistIcon(int playMode) {
        boolean isDaytype = ThemeManager.getInstance().getCurrentTheme().isLightTheme();
        if (true == (playMode != -6)) {
            return isDaytype ? R.drawable.video_ic_playlist_day : R.drawable.video_ic_playlist_night;
        } else {
            return isDaytype ? R.drawable.video_vector_icon_folder_day : R.drawable.video_vector_icon_folder_night;
        }
    }

    public static int getDefaultGiftIcon() {
        ThemeManager.getInstance().getCurrentTheme().isLightTheme();
        return R.drawable.video_default_gift_icon;
    }

    public static int getDefaultFrameIcon(boolean daytype, boolean defaultVideo) {
        boolean isDaytype = ThemeManager.getInstance().getCurrentTheme().isLightTheme();
        // defaultVideo takes precedence; otherwise the icon follows the current theme.
        return defaultVideo ? R.drawable.video_item_ablum_default : isDaytype ? R.drawable.video_vector_video_default_frame_icon_2 : R.drawable.video_vector_video_default_frame_icon;
    }
}
