/*
 * Squeezes a page horizontally by its distance from position zero, pivoting on the left edge for
 * negative positions and the right edge otherwise.
 */
package com.prisario.music.view.viewpager.transformer;

import android.view.View;

public class HorizontalScaleTransformer extends PageTransformer {

    @Override
    protected void transformPage(View page, float position) {
        page.setPivotX(position < 0 ? 0 : page.getWidth());
        page.setScaleX(position < 0 ? 1f + position : 1f - position);
    }
}
