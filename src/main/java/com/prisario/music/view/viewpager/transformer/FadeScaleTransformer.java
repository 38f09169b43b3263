/*
 * Pages at or below position zero get full size and no shift. Pages between zero and one fade,
 * slide back by their offset and shrink toward 75 percent. Positions above one are left untouched.
 */
package com.prisario.music.view.viewpager.transformer;

import android.view.View;

/**
 * Fade scale
 */
public class FadeScaleTransformer extends PageTransformer {

    @Override
    protected boolean isReverseDrawingOrder() {
        return true;
    }

    @Override
    protected void transformPage(View view, float position) {
        if (position <= 0f) {
            view.setTranslationX(0);
            view.setScaleX(1f);
            view.setScaleY(1f);
        } else if (position <= 1f) {
            // Scale falls linearly from 1 at position 0 to 0.75 at position 1, so position 0.5
            // gives 0.875.
            final float scaleFactor = 0.75f + (1 - 0.75f) * (1 - Math.abs(position));
            view.setAlpha(1f - position);
            view.setPivotY(view.getHeight() * 0.5f);
            view.setTranslationX(view.getWidth() * -position);
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        }
    }
}
