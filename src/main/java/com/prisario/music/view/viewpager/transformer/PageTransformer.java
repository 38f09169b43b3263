package com.prisario.music.view.viewpager.transformer;

import android.view.View;

/**
 * A page turning effect of the app's ViewPager: moves, scales and fades each page by its position
 * (0 the current page, -1 one page to the left, 1 one page to the right).
 */
public abstract class PageTransformer {

    protected abstract void transformPage(View page, float position);

    /**
     * Pages to the right draw under the ones to their left when true.
     */
    protected boolean isReverseDrawingOrder() {
        return false;
    }

    /**
     * Applies the effect to one page; what the pager calls.
     */
    public final void transform(View page, float position) {
        transformPage(page, position);
    }

    /**
     * Takes every transform off a page, so it shows as a plain page again (used when the pager
     * jumps without scrolling).
     */
    public void resetPage(View page) {
        page.setTranslationX(0);
        page.setTranslationY(0);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setRotation(0);
        page.setRotationX(0);
        page.setRotationY(0);
        page.setAlpha(1);
    }

    /**
     * Maps 0..1 linearly onto min..1: 1 gives full size, 0 gives min.
     */
    public static float applyCurve(float value, float min) {
        return min + (1 - min) * value;
    }
}
