package com.prisario.music.view.viewpager.transformer;

import android.view.View;

/**
 * Turns pages like the faces of a cube rotating about its vertical axis.
 */
public class CubeTransformer extends PageTransformer {

    @Override
    protected void transformPage(View page, float position) {
        page.setPivotX(position < 0 ? page.getWidth() : 0);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(90f * position);
    }

    @Override
    protected boolean isReverseDrawingOrder() {
        return true;
    }
}
