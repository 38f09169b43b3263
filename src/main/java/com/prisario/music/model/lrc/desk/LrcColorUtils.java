package com.prisario.music.model.lrc.desk;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

/**
 * The desktop lyrics' colour bars: a colour taken at a point of a row of evenly spaced colour
 * stops, and the bar's gradient track.
 */
public class LrcColorUtils {

    /**
     * The colour at fraction (0 to 1) along the stops, mixed between the two nearest ones: with
     * stops white and black, 0.5 gives mid grey.
     */
    public static int getColor(int[] colors, float fraction) {
        if (colors.length == 1) {
            return colors[0];
        }
        fraction = Math.max(0f, Math.min(1f, fraction));
        float position = fraction * (colors.length - 1);
        int index = Math.min((int) position, colors.length - 2);
        float t = position - index;
        int from = colors[index];
        int to = colors[index + 1];
        return Color.argb(
                mix(Color.alpha(from), Color.alpha(to), t),
                mix(Color.red(from), Color.red(to), t),
                mix(Color.green(from), Color.green(to), t),
                mix(Color.blue(from), Color.blue(to), t));
    }

    private static int mix(int from, int to, float t) {
        return Math.round(from + (to - from) * t);
    }

    /**
     * A track showing the whole gradient, with no fill over it, so the thumb marks the colour.
     */
    public static Drawable createProgressDrawable(int[] colors) {
        GradientDrawable track = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        track.setCornerRadius(100f);
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{track, new ColorDrawable(Color.TRANSPARENT)});
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);
        return drawable;
    }
}
