/*
 * Tilts a page about its horizontal centre axis by -180 degrees per unit of position, and hides it
 * once past 90 degrees.
 */
package com.prisario.music.view.viewpager.transformer;

import android.view.View;

public class RotateXTransformer extends PageTransformer {

    @Override
    protected void transformPage(View view, float position) {
        float scale = position * -180f;
        // Position 0.6 gives -108 degrees, so the page is hidden.
        view.setAlpha(scale > 90 || scale < -90 ? 0 : 1);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationX(scale);
    }
}
