/*
 * Converts between 0..1 slider progress and the playback speed and pitch values used by
 * AudioController, and carries a pair of progress values with change flags in PlaybackEffect.
 * Speed maps piecewise around the slider midpoint, pitch through whole steps on a base-2 scale.
 */
package com.prisario.music.model.player.module;

import com.lb.library.FlagUtils;
import com.lb.library.progress.ProgressConverter;

public class PlaybackEffectUtil {

    /**
     * The argument goes through progressToSpeed, so it is read as slider progress, not as a speed.
     */
    public static String formatSpeed(float speed) {
        return String.valueOf(progressToSpeed(speed));
    }

    /**
     * Below 0.5 the progress is doubled and converted over 5..10; from 0.5 up it is shifted,
     * doubled and converted over 10..20. The integer is in tenths, so dividing by 10 yields the
     * speed.
     */
    public static float progressToSpeed(float speedProgress) {
        int speed = ProgressConverter.toValue(5, 10, speedProgress * 2);
        if (speedProgress >= 0.5f) {
            speed = ProgressConverter.toValue(10, 20, (speedProgress - 0.5f) * 2);
        }
        return speed / 10f;
    }

    /**
     * Inverse split of progressToSpeed: speeds above 1 land in the upper half of the slider, all
     * others in the lower half.
     */
    public static float speedToProgress(float speed) {
        if (speed > 1f) {
            return ProgressConverter.toProgress(1f, 2f, speed) / 2f + 0.5f;
        } else {
            return ProgressConverter.toProgress(0.5f, 1f, speed) / 2f;
        }
    }

    public static String formatPitch(float pitch) {
        int pit = ProgressConverter.toValue(-12, 12, pitch);
        return String.valueOf(pit);
    }

    /**
     * Log base 2 of pitch, halved and shifted: pitch 1 gives 0.5, pitch 2 gives 1.0, pitch 0.5
     * gives 0.
     */
    public static float pitchToProgress(float pitch) {
        return (float) (Math.log(pitch) / Math.log(2)) / 2f + 0.5f;
    }

    /**
     * Progress becomes an integer n in -12..12 and then the ratio 2^(n/12), so 12 gives 2.0, 0
     * gives 1.0 and -12 gives 0.5.
     */
    public static float progressToPitch(float pitchProgress) {
        return (float) Math.pow(2, ProgressConverter.toValue(-12, 12, pitchProgress) / 12f);
    }

    public static PlaybackEffect getCurrentEffect() {
        return new PlaybackEffect(PlaybackEffectUtil.speedToProgress(AudioController.getInstance().getSpeed()), PlaybackEffectUtil.pitchToProgress(AudioController.getInstance().getPitch()));
    }

    public static final class PlaybackEffect {

        private final float pitch;
        private final float speed;
        private final int flags;

        /**
         * Speed and pitch as 0..1 slider progress; both count as changed.
         */
        public PlaybackEffect(float speed, float pitch) {
            this(speed, pitch, 0x3);
        }

        /**
         * Flag 1 marks a speed change, flag 2 a pitch change (AudioController.setSpeed/setPitch).
         */
        public PlaybackEffect(float speed, float pitch, int flags) {

            this.pitch = pitch;
            this.speed = speed;
            this.flags = flags;
        }

        public float getPitch() {
            return pitch;
        }

        public float getSpeed() {
            return speed;
        }

        public boolean hasFlag1() {
            return FlagUtils.hasFlag(flags, 1);
        }

        public boolean hasFlag2() {
            return FlagUtils.hasFlag(flags, 2);
        }
    }

}
