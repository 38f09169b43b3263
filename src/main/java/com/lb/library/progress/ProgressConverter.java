package com.lb.library.progress;

/**
 * Converts between a 0..1 slider progress and a value in a range, linearly: progress 0 is the
 * range's start and progress 1 its end.
 */
public class ProgressConverter {

    /**
     * The whole value nearest to {@code progress} of the way from min to max; progress outside 0..1
     * is clamped. For example toValue(-12, 12, 0.5f) gives 0 and toValue(5, 10, 1f) gives 10.
     */
    public static int toValue(int min, int max, float progress) {
        return Math.round(min + (max - min) * clamp(progress));
    }

    /**
     * The inverse of toValue: how far value lies from min towards max, clamped to 0..1. For
     * example toProgress(1f, 2f, 1.5f) gives 0.5.
     */
    public static float toProgress(float min, float max, float value) {
        if (max == min) {
            return 0f;
        }
        return clamp((value - min) / (max - min));
    }

    private static float clamp(float progress) {
        return Math.max(0f, Math.min(1f, progress));
    }
}
