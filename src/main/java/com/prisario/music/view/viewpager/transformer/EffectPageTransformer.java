package com.prisario.music.view.viewpager.transformer;

import android.view.View;

/**
 * The visualizer effect pager's turn: the side pages shrink to 80% and fade to half, so the
 * current page stands out between its neighbours.
 */
public class EffectPageTransformer extends PageTransformer {

    @Override
    protected void transformPage(View page, float position) {
        float distance = Math.min(1f, Math.abs(position));
        float scale = PageTransformer.applyCurve(1 - distance, 0.8f);
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(PageTransformer.applyCurve(1 - distance, 0.5f));
    }
}
