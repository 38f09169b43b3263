/*
 * Supplies the widget binders with drawable ids, colours and text, all derived from the per-widget
 * skin preference in MusicPreferences or the live state of AudioController. The widget key passed
 * in (3 for 4x2, 4 for 4x2 Large, 5 for 4x4, 6 for the list) selects which preference is read or
 * written. The boolean isLightTextMode chooses between the _b drawables and the plain ones.
 */
package app.player.widget;

import app.music.util.MusicPreferences;
import app.player.mode.PlayMode;
import app.player.mode.PlayModes;
import com.prisario.music.model.player.module.AudioController;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class WidgetResources {

    /**
     * 获切换背景按钮
     */
    public static int getSkinSelectorRes(boolean isLightTextMode) {
        return isLightTextMode ? R.drawable.widget_skin_selector_b : R.drawable.widget_skin_selector;
    }
    /**
     * 获取默认专辑封面的图片
     */
    public static int getDefaultAlbumRes(int widget, int resBackground) {
        // The _w backgrounds get their own fallback covers. Key 4 maps to large_w_t, key 5 to
        // large_w, and any other key to small_w.
        if (resBackground == R.drawable.widget_bg_w || resBackground == R.drawable.widget_bg_w_t) {
            if (widget == 4) {
                return R.drawable.widget_default_album_large_w_t;
            } else if (widget == 5) {
                return R.drawable.widget_default_album_large_w;
            }
            return R.drawable.widget_default_album_small_w;
        }
        // On other backgrounds, keys 4 and 5 share the large drawable and every other key gets the
        // small one.
        if (widget == 4 || widget == 5) {
            return R.drawable.widget_default_album_large;
        }
        return R.drawable.widget_default_album_small;
    }

    /**
     * Maps the same stored value as getBackgroundRes to an ARGB overlay. Values 2 and 4, and any
     * other value outside 0–3, all give 0x20ffffff.
     */
    public static int getBackgroundColor(int widget) {
        int bg_color;
        switch (MusicPreferences.getInstance().getWidgetBackground(widget)) {
            case 0:
                bg_color = 0x1a000000;
                break;
            case 1:
                bg_color = 0x1d000000;
                break;
            case 2:
                bg_color = 0x20ffffff;
                break;
            case 3:
                bg_color = 0x1affffff;
                break;
            default:
                bg_color = 0x20ffffff;
                break;
        }
        return bg_color;
    }

    /**
     * 获取背景图片
     */
    public static int getBackgroundRes(int widget) {
        // widget_bg_b is the starting value and stays the result for any preference outside 0–3,
        // which includes value 4 produced by cycleBackground.
        int bgRes = R.drawable.widget_bg_b;
        switch (MusicPreferences.getInstance().getWidgetBackground(widget)) {
            case 0:
                bgRes = R.drawable.widget_bg_w_t;
                break;
            case 1:
                bgRes = R.drawable.widget_bg_w;
                break;
            case 2:
                bgRes = R.drawable.widget_bg_t;
                break;
            case 3:
                bgRes = R.drawable.widget_bg_b_t;
                break;
            default:
                break;
        }
        return bgRes;
    }

    /**
     * Steps the stored value through 0, 1, 2, 3, 4 and back to 0: a value of 3 becomes 4, and 4
     * wraps to 0. The five values give five distinct backgrounds.
     */
    public static void cycleBackground(int widget) {
        int current = MusicPreferences.getInstance().getWidgetBackground(widget);
        int newWidget = (current + 1) % 5;
        MusicPreferences.getInstance().setWidgetBackground(widget, newWidget);
    }

    /**
     * 获取收藏图标
     */
    public static int getFavouriteRes(boolean isLightTextMode, boolean isFavourite) {
        return isLightTextMode ? (isFavourite ? R.drawable.widget_favourite_selected : R.drawable.widget_favourite_b)
                : (isFavourite ? R.drawable.widget_favourite_selected : R.drawable.widget_favourite);
    }

    /**
     * 获取播放模式图标
     */
    public static int getModeRes(boolean isLightTextMode) {
        PlayMode playMode = AudioController.getInstance().getAudioMode();
        // PlayModes supplies the icon for the current mode. The alt icon is used in light text
        // mode.
        return isLightTextMode ? PlayModes.getWidgetIconAlt(playMode) : PlayModes.getWidgetIcon(playMode);
    }

    /**
     * 获取下一首按钮图片
     */
    public static int getNextRes(boolean isLightTextMode) {
        return isLightTextMode ? R.drawable.widget_next_selector_b : R.drawable.widget_next_selector;
    }

    /**
     * 获取播放暂停按钮图片
     */
    public static int getPlayPauseRes(boolean isLightTextMode) {
        // The state is read once per call, so the icon reflects playback at the moment the binder
        // runs.
        boolean playing = AudioController.getInstance().isPlaying();
        return isLightTextMode ? (playing ? R.drawable.widget_pause_selector_b : R.drawable.widget_play_selector_b)
                : (playing ? R.drawable.widget_pause_selector : R.drawable.widget_play_selector);
    }

    /**
     * 获取上一首按钮图片
     */
    public static int getPreviousRes(boolean isLightTextMode) {
        return isLightTextMode ? R.drawable.widget_previous_selector_b : R.drawable.widget_previous_selector;
    }

    /**
     * Turns the 0-based index into a 1-based label: index 2 in a queue of 10 gives "3 / 10".
     */
    public static String getPlaylistPosition() {
        int currentIndex = AudioController.getInstance().getCurrentIndex();
        int queueSize = AudioController.getInstance().getQueueSize();
        // An empty queue returns "0 / 0" instead of using whatever index the controller reports.
        if (queueSize == 0) {
            return "0 / 0";
        } else {
            return (currentIndex + 1) + " / " + queueSize;
        }
    }
}
