/*
 * Scales a page about its centre to one minus its distance from position zero, and zeroes its
 * alpha beyond positions -1 and 1.
 */
package com.prisario.music.view.viewpager.transformer;

import android.view.View;

public class ScaleFadeTransformer extends PageTransformer {

    @Override
    protected void transformPage(View view, float position) {
        // Positions -0.3 and 0.3 both give 0.7.
        float scaleFactor = position < 0 ? position + 1 : Math.abs(1 - position);
        view.setScaleX(scaleFactor);
        view.setScaleY(scaleFactor);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setAlpha(position < -1 || position > 1 ? 0f : 1f - (scaleFactor - 1));
    }
}
