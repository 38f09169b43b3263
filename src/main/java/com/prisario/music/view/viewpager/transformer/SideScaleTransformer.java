/*
 * Shrinks a page uniformly by its distance from position zero, pivoting at mid height on the left
 * edge for negative positions and the right edge otherwise, so position 0.25 gives scale 0.75.
 */
package com.prisario.music.view.viewpager.transformer;

import android.view.View;

public class SideScaleTransformer extends PageTransformer {
    @Override
    protected void transformPage(View page, float position) {
        page.setPivotX(position < 0 ? 0 : page.getWidth());
        page.setPivotY(page.getHeight() / 2.0f);
        page.setScaleX(position < 0 ? position + 1f : 1f - position);
        page.setScaleY(position < 0 ? position + 1f : 1f - position);
    }
}
