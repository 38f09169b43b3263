/*
 * Turns a page about the Y axis by 90 degrees per unit of position, pivoting at half height on its
 * right edge for negative positions and its left edge otherwise.
 */
package com.prisario.music.view.viewpager.transformer;

import android.view.View;

public class RotateYRightTransformer extends PageTransformer {

    @Override
    public boolean isReverseDrawingOrder() {
        return true;
    }

    @Override
    protected void transformPage(View page, float position) {
        page.setPivotX(position < 0 ? page.getWidth() : 0);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(position * 90f);
    }

}
