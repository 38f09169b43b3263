/*
 * Enlarges a page about its centre by one plus its distance from position zero and lowers its
 * alpha by that same distance, zeroing alpha beyond positions -1 and 1.
 */
package com.prisario.music.view.viewpager.transformer;

import android.view.View;

public class ZoomFadeTransformer extends PageTransformer {

    @Override
    protected void transformPage(View view, float position) {
        // Position 0.4 gives scale 1.4 and alpha 0.6.
        float scale = Math.abs(position) + 1f;
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setAlpha(position < -1 || position > 1 ? 0 : 1 - (scale - 1));

        // Only a page at exactly -1 is moved left by its full width.
        if (position == -1) {
            view.setTranslationX(view.getWidth() * -1);
        }
    }
}
