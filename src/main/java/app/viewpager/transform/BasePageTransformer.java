package app.viewpager.transform;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Template for pager effects: every page is first reset to a neutral state, then the subclass
 * effect runs, then the extra hook, so later steps override the reset values.
 */
public abstract class BasePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        applyBaseTransform(page, position);
        onTransform(page, position);
        applyExtraTransform(page, position);
    }

    protected abstract void onTransform(View page, float position);

    /**
     * @return true to keep the page in place instead of offsetting it by its position
     */
    protected boolean isStationary() {
        return false;
    }

    /**
     * @return true to hide pages a full page or more away and disable all pages
     */
    protected boolean isFading() {
        return true;
    }

    protected void applyExtraTransform(View page, float position) {

    }

    protected void applyBaseTransform(View page, float position) {
        int pageWidth = page.getWidth();

        page.setRotationX(0);
        page.setRotationY(0);
        page.setRotation(0);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setPivotX(0);
        page.setPivotY(0);
        page.setTranslationY(0);
        // -width * position cancels the pager's own offset and stacks the page over the current
        // slot (width 1000, position 0.5 gives -500); stationary pages keep the pager offset.
        page.setTranslationX(isStationary() ? 0f : -pageWidth * position);
        if (isFading()) {
            // Pages one full page or more away are hidden, and with fading on, every page is
            // disabled.
            page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
            page.setEnabled(false);
        } else {
            page.setEnabled(true);
            page.setAlpha(1f);
        }
    }
}
