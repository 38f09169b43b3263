/*
 * Scales a page about its centre by a curve of its position and shifts it sideways, handling
 * negative and non-negative positions differently.
 */
package com.prisario.music.view.viewpager.transformer;

import android.view.View;

public class CenterScaleTransformer extends PageTransformer {

    @Override
    protected void transformPage(View view, float position) {
        float height = view.getHeight();
        float width = view.getWidth();
        float scaleFactor = PageTransformer.applyCurve(position < 0 ? 1 : Math.abs(1 - position), 0.5f);
        view.setScaleX(scaleFactor);
        view.setScaleY(scaleFactor);
        view.setPivotX(width * 0.5f);
        view.setPivotY(height * 0.5f);
        // At position 0.4 the page moves 0.1 of its width to the left, and at -0.5 it moves half
        // its width to the left.
        view.setTranslationX(position < 0 ? width * position : -width * position * 0.25f);
    }
}
