package com.prisario.music.view.viewpager.transformer;

import android.view.View;

/**
 * Folds pages like an accordion: each page shrinks horizontally towards its far edge as it leaves.
 */
public class AccordionTransformer extends PageTransformer {

    @Override
    protected void transformPage(View page, float position) {
        page.setPivotX(position < 0 ? 0 : page.getWidth());
        page.setScaleX(position < 0 ? 1f + position : 1f - position);
    }
}
