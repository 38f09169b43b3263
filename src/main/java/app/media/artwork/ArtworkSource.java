/*
 * Describes one artwork load: path, size type, default drawable and its switches.
 */
package app.media.artwork;

import android.graphics.drawable.Drawable;

public interface ArtworkSource {
    int getType();
    String getImagePath();
    boolean isErrorEnabled();
    Drawable getDefaultDrawable();
    boolean isPlaceholderEnabled();
}
