package app.media.artwork;

import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.RSRuntimeException;

import com.bumptech.glide.load.g;
import com.prisario.music.model.image.BitmapBlur;
import com.prisario.music.model.image.RenderScriptBlur;
import com.lb.library.AppHolder;
import com.lb.library.Logger;

import java.security.MessageDigest;

public class BlurTransformation extends com.bumptech.glide.load.p.d.f_2 {

    /**
     * Radius 40 is above 25, so this instance always takes the BitmapBlur path.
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
    public void a(MessageDigest messageDigest) {
        messageDigest.update(getCacheKey().getBytes(g.a));
    }

    @Override
    protected Bitmap c(com.bumptech.glide.load.n.a0.e_2 pool, Bitmap source, int outWidth,
                                  int outHeight) {
        // A radius of 0 or less returns the source unchanged.
        if (radius <= 0)
            return source;
        Bitmap blurBitmap = null;
        Bitmap.Config config = source.getConfig();
        // BitmapBlur gets ARGB_8888 when the source reports no config.
        if (config == null)
            config = Bitmap.Config.ARGB_8888;
        // Only radius 1 to 25 tries RenderScript; on success the source itself is returned, and an
        // RSRuntimeException falls through to BitmapBlur.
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
            blurBitmap = BitmapBlur.blur(source, radius, true, config);
        return blurBitmap;
    }

    public String getCacheKey() {
        return "VideoBlurTransformation.com.prisario.music.model.image" + radius;
    }

}
