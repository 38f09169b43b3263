package app.core.skin.theme;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * A drawable with a colour laid over it, to darken or lighten a theme picture.
 */
public class ThemedDrawable extends LayerDrawable {

    public ThemedDrawable(Drawable drawable) {
        super(new Drawable[]{drawable, new ColorDrawable(0)});
    }

    public void setOverlayColor(int color) {
        ((ColorDrawable) getDrawable(1)).setColor(color);
        invalidateSelf();
    }
}
