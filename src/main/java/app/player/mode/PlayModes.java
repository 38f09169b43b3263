/*
 * Translates play modes to and from a four-value code, and maps that code to the title, icon and
 * widget drawables shown for each mode. toCode and fromCode pair up, so a code stored through
 * saveMode comes back from getSavedMode as the same kind and index for every sequential index and
 * for shuffle with index 1. The getNext and getCurrent methods read the controller's mode and
 * return a new PlayMode without changing the controller; applying the result is left to the
 * caller.
 */
package app.player.mode;

import app.music.util.MusicPreferences;
import com.prisario.music.model.player.module.AudioController;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class PlayModes {
    /**
     * Codes 0 and 2 give sequential modes with index 0 and 1, and code 3 gives shuffle with index
     * 1. Every other value, including 1, gives sequential with index 2.
     */
    private static PlayMode fromCode(int code) {
        switch (code) {
            case 0:
                return PlayMode.create(1, 0);
            case 2:
                return PlayMode.create(1, 1);
            case 3:
                return PlayMode.create(0, 1);
            default:
                return PlayMode.create(1, 2);
        }
    }

    public static int getDesktopLrcIcon(PlayMode mode) {
        switch (toCode(mode)) {
            case 0:
                return R.drawable.vector_desk_lrc_mode_single;
            case 2:
                return R.drawable.vector_desk_lrc_mode_circle;
            case 3:
                return R.drawable.vector_desk_lrc_mode_random;
            default:
                return R.drawable.vector_desk_lrc_mode_order;
        }
    }


    /**
     * Any shuffle mode becomes 3 whatever its index, so a shuffle with index 0 or 2 is read back
     * as shuffle with index 1. Sequential index 1 gives 2, index 0 gives 0, and any other index
     * gives 1.
     */
    private static int toCode(PlayMode mode) {
        if (mode.isShuffle()) {
            return 3;
        }
        if (mode.getIndex() == 1) {
            return 2;
        }
        return mode.getIndex() == 0 ? 0 : 1;
    }


    /**
     * The label depends only on play_mode's code. Code 1 and unknown codes fall to the default
     * branch.
     */
    public static int getModeTitle(PlayMode mode, PlayMode play_mode) {
        switch (toCode(play_mode)) {
            case 0:
                return R.string.play_mode_one_cycle;
            case 2:
                return R.string.play_mode_list_cycle;
            case 3:
                return R.string.play_mode_list_rand;
            default:
                return R.string.play_mode_list;
        }
    }

    /**
     * As in the other drawable lookups, code 1 and any unexpected code take the default branch.
     */
    public static int getModeIcon(PlayMode mode) {
        switch (toCode(mode)) {
            case 0:
                return R.drawable.vector_mode_single;
            case 2:
                return R.drawable.vector_mode_circle;
            case 3:
                return R.drawable.vector_mode_random;
            default:
                return R.drawable.vector_mode_order;
        }
    }

    public static int getLockedModeIcon(PlayMode mode) {
        switch (toCode(mode)) {
            case 0:
                return R.drawable.vector_mode_single_lock;
            case 2:
                return R.drawable.vector_mode_circle_lock;
            case 3:
                return R.drawable.vector_mode_random_lock;
            default:
                return R.drawable.vector_mode_order_lock;
        }
    }

    /**
     * Keeps the kind and steps the index round 0, 1, 2; index 2 gives (2 + 1) % 3 = 0.
     */
    public static PlayMode getCurrentMode() {
        PlayMode playMode = AudioController.getInstance().getAudioMode();
        int index = (playMode.getIndex() + 1) % 3;
        return PlayMode.create(playMode.getKind(), index);
    }

    public static PlayMode getNextMode() {
        // Walks the codes 0, 1, 2, 3 in turn. From shuffle (code 3) the step gives (3 + 1) % 4 =
        // 0, which is sequential with index 0.
        return fromCode((toCode(AudioController.getInstance().getAudioMode()) + 1) % 4);
    }

    public static PlayMode getNextShuffleMode() {
        PlayMode playMode = AudioController.getInstance().getAudioMode();
        // Flips the kind between 0 and 1 and keeps the index, so shuffle with index 2 becomes
        // sequential with index 2.
        return PlayMode.create((playMode.getKind() + 1) % 2, playMode.getIndex());
    }

    public static PlayMode getSavedMode() {
        return fromCode(MusicPreferences.getInstance().getPlayMode());
    }

    public static int getWidgetIconAlt(PlayMode mode) {
        switch (toCode(mode)) {
            case 0:
                return R.drawable.widget_mode_single_cycle_b;
            case 2:
                return R.drawable.widget_mode_list_cycle_b;
            case 3:
                return R.drawable.widget_mode_random_on_b;
            default:
                return R.drawable.widget_mode_list_b;
        }
    }

    public static int getWidgetIcon(PlayMode mode) {
        switch (toCode(mode)) {
            case 0:
                return R.drawable.widget_mode_single_cycle;
            case 2:
                return R.drawable.widget_mode_list_cycle;
            case 3:
                return R.drawable.widget_mode_random_on;
            default:
                return R.drawable.widget_mode_list;
        }
    }

    /**
     * Only the code is stored, so a shuffle mode's index is not kept.
     */
    public static void saveMode(PlayMode mode) {
        MusicPreferences.getInstance().setPlayMode(toCode(mode));
    }
}
