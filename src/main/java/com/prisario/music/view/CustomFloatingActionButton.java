/*
 * Gives an image view a round two-state background. setNormalColor builds a pressed oval blended
 * 15% toward black and a default oval of the given colour. Until it is called, the view keeps
 * whatever background the layout gave it.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.ColorUtils;

/**
 * A round floating button whose fill takes the theme colour, darker while pressed.
 */
public class CustomFloatingActionButton extends AppCompatImageView {

    public CustomFloatingActionButton(Context context) {
        this(context, null);
    }

    public CustomFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CENTER draws the icon at its own size in the middle of the oval, unscaled.
        setScaleType(ScaleType.CENTER);
    }

    public void setNormalColor(int color) {
        StateListDrawable background = new StateListDrawable();
        // The pressed entry comes first because a StateListDrawable uses the first matching entry,
        // and the empty state set below matches every state.
        background.addState(new int[]{android.R.attr.state_pressed}, oval(ColorUtils.blendARGB(color, 0xFF000000, 0.15f)));
        background.addState(new int[]{}, oval(color));
        setBackground(background);
    }

    private static GradientDrawable oval(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }
}
