/*
 * Converts between play modes and the integer codes 0 to 3, which are kept in preferences and
 * mapped to title and icon resources. toCode and fromCode reverse each other for codes 0 to 3.
 * getNextMode steps through those codes in turn. Loading and saving use two preference stores, and
 * saveMode picks one by the controller's queue type.
 */
package app.playmode;

import com.prisario.mediaplayer.player.module.AudioController;

import app.music.util.MusicPreferences;
import app.video.util.VideoPrefs;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class PlayModeHelper {

    // Codes: 0 = single repeat, 1 = list order, 2 = list repeat, 3 = random
    private static PlayMode fromCode(int i) {
        // A code other than 0, 2 or 3, including any out-of-range stored value, gives sequential
        // mode with repeat 2, which toCode maps back to 1.
        if (i != 0) {
            if (i != 2) {
                return i != 3 ? PlayMode.create(1, 2) : PlayMode.create(0, 1);
            }
            return PlayMode.create(1, 1);
        }
        return PlayMode.create(1, 0);
    }

    public static int toCode(PlayMode playMode) {
        // Randomness is checked first, so a shuffle mode reports 3 whatever its repeat mode is. A
        // sequential mode whose repeat is neither 0 nor 1 reports 1.
        if (playMode.isRandom()) {
            return 3;
        }
        if (playMode.getRepeatMode() == 1) {
            return 2;
        }
        return playMode.getRepeatMode() == 0 ? 0 : 1;
    }

    public static int getTitleRes(PlayMode playMode) {
        int code = toCode(playMode);
        // Uses the same branch order as getIconRes, so the title and the icon always describe the
        // same code.
        if (code != 0) {
            if (code != 2) {
                return code != 3 ? R.string.play_mode_list : R.string.play_mode_list_rand;
            }
            return R.string.play_mode_list_cycle;
        }
        return R.string.play_mode_one_cycle;
    }

    public static int getIconRes(PlayMode playMode) {
        int code = toCode(playMode);
        if (code != 0) {
            if (code != 2) {
                return code != 3 ? R.drawable.video_vector_mode_order_w : R.drawable.video_vector_mode_random_w;
            }
            return R.drawable.video_vector_mode_circle_w;
        }
        return R.drawable.video_vector_mode_single_w;
    }

    public static PlayMode getNextMode() {
        // Example: current code 3 gives (3 + 1) % 4 = 0, so the cycle wraps from random back to
        // single repeat.
        return fromCode((toCode(AudioController.getInstance().getCurrentQueueInfo()) + 1) % 4);
    }

    public static PlayMode getMusicMode() {
        return fromCode(MusicPreferences.getInstance().getPlayMode());
    }

    public static PlayMode getSavedMode() {
        return fromCode(VideoPrefs.getInstance().getPlayModeCode());
    }

    public static void saveMode(PlayMode playMode) {
        // Queue type 0 saves to VideoPrefs, which getSavedMode reads; every other queue type
        // saves to MusicPreferences, which getMusicMode reads.
        if (AudioController.getInstance().getQueueType() == 0) {
            VideoPrefs.getInstance().setPlayModeCode(toCode(playMode));
        } else {
            MusicPreferences.getInstance().setPlayMode(toCode(playMode));
        }
    }
}
