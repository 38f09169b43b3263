/*
 * Page transform that shrinks off-center pages toward their center, down to 85%, and shifts them
 * sideways. Because it runs after applyBaseTransform, it replaces the base offset and fade.
 */
package app.viewpager.transform;

import android.view.View;

public class ZoomOutTransformer extends BasePageTransformer {

    @Override
    protected void onTransform(View view, float position) {
        // only a NaN position is skipped
        if (!(position >= -1 || position <= 1)) return;
        float height = view.getHeight();
        float width = view.getWidth();
        float minScale = 0.85f;
        // Scale is 1 minus the distance, floored at 0.85: position 0.1 gives 0.9, and position 0.5
        // gives 0.85.
        float scaleFactor = Math.max(minScale, 1 - Math.abs(position));
        float scaleHeight = height * (1 - scaleFactor) / 2;
        float scaleWidth = width * (1 - scaleFactor) / 2;
        view.setPivotY(height * 0.5f);
        view.setPivotX(width * 0.5f);
        if (position < 0) {
            view.setTranslationX(scaleWidth - scaleHeight / 2);
        } else {
            view.setTranslationX(-scaleWidth + scaleHeight / 2);
        }
        view.setScaleX(scaleFactor);
        view.setScaleY(scaleFactor);
        view.setAlpha(1);
    }
}
