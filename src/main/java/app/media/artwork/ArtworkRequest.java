/*
 * Base for artwork requests that holds the options ArtworkLoader reads: one default drawable and
 * two switches, both on by default. The setters return this so calls can be chained.
 */
package app.media.artwork;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.lb.library.AppHolder;

public abstract class ArtworkRequest implements ArtworkSource {
    protected final static SparseArray<Drawable> drawableCache = new SparseArray<>();
    private int size;
    private boolean centerCrop = true;
    private boolean visible = true;
    private Drawable placeholder;

    @Override
    public int getType() {
        return size;
    }

    /**
     * Use of the error image follows the flag set through setCenterCrop.
     */
    @Override
    public boolean isErrorEnabled() {
        return centerCrop;
    }

    @Override
    public Drawable getDefaultDrawable() {
        return placeholder;
    }

    @Override
    public boolean isPlaceholderEnabled() {
        return visible;
    }

    /**
     * Drawables are cached by resource id in a static SparseArray shared by all requests, so each
     * id is resolved once against the application context. A null result is stored as null and is
     * looked up again on the next call.
     */
    public ArtworkRequest setPlaceholderRes(int placeholder) {
        Drawable image = drawableCache.get(placeholder);
        if (image == null) {
            image = androidx.appcompat.content.res.AppCompatResources.getDrawable(AppHolder.getInstance().getApplication(), placeholder);
            drawableCache.put(placeholder, image);
        }
        this.placeholder = image;
        return this;
    }

    public ArtworkRequest setCenterCrop(boolean centerCrop) {
        this.centerCrop = centerCrop;
        return this;
    }

    public ArtworkRequest setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
