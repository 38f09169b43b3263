package app.media.artwork;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.RSRuntimeException;

import com.prisario.music.model.image.FastBlur;
import com.prisario.music.model.image.RenderScriptBlur;
import com.lb.library.AppHolder;
import com.lb.library.Logger;

import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransformation {

    /**
     * Radius 40 is above 25, so this instance always takes the FastBlur path.
     */
    public static final BlurTransformation DEFAULT_BLUR = new BlurTransformation(40);

    private int radius;

    public BlurTransformation(int radius) {
        this.radius = radius;
    }

    /**
     * The digest is fed the cache key, which includes the radius, so different radii are keyed
     * apart.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(getCacheKey().getBytes(Key.CHARSET));
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth,
                                  int outHeight) {
        // A radius of 0 or less returns the source unchanged.
        if (radius <= 0)
            return source;
        Bitmap blurBitmap = null;
        Bitmap.Config config = source.getConfig();
        // FastBlur gets ARGB_8888 when the source reports no config.
        if (config == null)
            config = Bitmap.Config.ARGB_8888;
        // Only radius 1 to 25 tries RenderScript; on success the source itself is returned, and an
        // RSRuntimeException falls through to FastBlur.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && radius <= 25) {
            try { // 使用 RenderScript 进行模糊
                RenderScriptBlur.blur(AppHolder.getInstance().getApplication(), source, radius);
                blurBitmap = source;
            } catch (RSRuntimeException e) {
                if (Logger.DEBUG)
                    Logger.error("jdoe", e);
            }
        }
        if (blurBitmap == null)
            blurBitmap = FastBlur.blur(source, radius, true, config);
        return blurBitmap;
    }

    public String getCacheKey() {
        return "VideoBlurTransformation.com.prisario.music.model.image" + radius;
    }

}
