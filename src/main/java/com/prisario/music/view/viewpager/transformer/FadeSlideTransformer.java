/*
 * Alpha is one minus the absolute position, so position 0.25 or -0.25 gives 0.75. Pages with
 * positive position also shift left by position times width.
 */
package com.prisario.music.view.viewpager.transformer;

import android.view.View;

public class FadeSlideTransformer extends PageTransformer {

    @Override
    protected void transformPage(View view, float position) {
        view.setAlpha(1 - Math.abs(position));
        view.setTranslationX(position < 0 ? 0 : -view.getWidth() * position);
    }
}
