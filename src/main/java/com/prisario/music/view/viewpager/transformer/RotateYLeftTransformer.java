/*
 * Turns a page about the Y axis by -90 degrees per unit of position, pivoting on its top edge at
 * the left side for positive positions and the right side otherwise.
 */
package com.prisario.music.view.viewpager.transformer;

import android.view.View;

public class RotateYLeftTransformer extends PageTransformer {

    @Override
    public boolean isReverseDrawingOrder() {
        return true;
    }

    @Override
    protected void transformPage(View page, float position) {
        page.setPivotX(position > 0 ? 0 : page.getWidth());
        page.setPivotY(0);
        page.setRotationY(position * -90f);
    }
}
