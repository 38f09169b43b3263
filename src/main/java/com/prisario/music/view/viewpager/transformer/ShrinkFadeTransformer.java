/*
 * Shrinks a page toward 85 percent as it moves away from position zero and dims it toward half
 * alpha. It also shifts the page back toward the centre to narrow the gap the shrinking leaves.
 */
package com.prisario.music.view.viewpager.transformer;

import android.view.View;

public class ShrinkFadeTransformer extends PageTransformer {

    @Override
    protected void transformPage(View view, float position) {
        if (position >= -1 || position <= 1) {
            float h = view.getHeight();

            // Scale is one minus the absolute position but never drops below 0.85, so position 0.1
            // gives 0.9.
            float scaleFactor = Math.max(0.85f, 1 - Math.abs(position));
            float vertMargin = h * (1 - scaleFactor) / 2;
            float horzMargin = view.getWidth() * (1 - scaleFactor) / 2;

            view.setPivotY(h * 0.5f);
            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }

            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

            // Maps scale 0.85 to 1 onto alpha 0.5 to 1, so scale 0.9 gives about 0.67.
            view.setAlpha(0.5f + (scaleFactor - 0.85f) / (1 - 0.85f) * 0.5f);
        }
    }
}
