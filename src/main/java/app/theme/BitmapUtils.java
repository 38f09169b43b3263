/*
 * Loads a background image and blurs it for theme display. loadBlurredBitmap sizes an ImageRequest
 * from the screen and the blur amount, picks the asset or file scheme, and attaches a
 * BlurTransformation whose radius is that same amount. ImageLoader then runs the transformation on
 * the decoded bitmap. Any failure yields null.
 */
package app.theme;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.RSRuntimeException;

import com.prisario.music.model.download.DownloadHelper;
import com.prisario.music.model.image.RenderScriptBlur;
import com.prisario.music.model.image.FastBlur;
import com.lb.library.AppHolder;
import com.lb.library.Logger;
import com.lb.library.ScreenUtils;
import com.lb.library.image.ImageLoader;
import com.lb.library.image.ImageRequest;
import com.lb.library.image.transform.CircleTransformer;

public class BitmapUtils {

    /**
     * Image transformer that runs CircleTransformer's transform first, then blurs by radius, with
     * RenderScript where possible and FastBlur otherwise.
     */
    public static class BlurTransformation extends CircleTransformer {
        private final int radius;

        public BlurTransformation(int radius) {
            this.radius = radius;
        }

        @Override
        public String getKey() {
            // Radius is part of the key, so requests at different radii produce different keys.
            return "BlurTransformation.com.prisario.music.model.image" + radius;
        }

        @Override
        public Bitmap transform(Bitmap source, ImageRequest request) {
            source = super.transform(source, request);
            if (source != null && !source.isRecycled()) {
                // A radius of zero or below skips blurring and returns the base result as is.
                if (radius <= 0) {
                    return source;
                } else {
                    Bitmap bitmap = null;
                    Bitmap.Config config = source.getConfig();
                    if (config == null) {
                        config = Bitmap.Config.ARGB_8888;
                    }
                    // RenderScript is only tried from API 18 and for radii under 25; source itself
                    // is taken as the result.
                    if (Build.VERSION.SDK_INT >= 18 && radius < 25) {
                        try {
                            AppHolder appHolder = AppHolder.getInstance();
                            RenderScriptBlur.blur(appHolder.getApplication(), source, radius);
                            bitmap = source;
                        } catch (RSRuntimeException rs) {
                            if (Logger.DEBUG) {
                                rs.printStackTrace();
                            }
                        }
                    }
                    // fall back to the software blur when RenderScript is unavailable or failed
                    if (bitmap == null) {
                        bitmap = FastBlur.blur(source, radius, false, config);
                    }
                    return bitmap;
                }
            }
            return null;
        }

    }

    public static Bitmap loadBlurredBitmap(String name, int progress) {
        try {
            Application context = AppHolder.getInstance().getApplication();
            int width = ScreenUtils.getScreenWidth(context);
            int height = ScreenUtils.getScreenHeight(context);
            if (progress > 0) {
                float screenWidth = width;
                // Higher progress shrinks the target: on a 1080x1920 screen, progress 10 gives
                // 1080 - 216 = 864, rounded down to 840 wide and 1493 high; from progress 50 up
                // the width bottoms out at 80.
                width = (int) Math.max(80, screenWidth - width * progress / 50.0f);
                width = width / 40 * 40;
                height = (int) (width / screenWidth * height);
            }

            ImageRequest request = new ImageRequest();
            request.config = Bitmap.Config.ARGB_8888;
            request.width = width;
            request.height = height;
            // Web URLs become the key of their downloaded file and are read as files; names
            // starting with skin are read from assets.
            if (name.startsWith("http")) {
                request.scheme = "file";
                name = DownloadHelper.getKey(name);
            } else if (name.startsWith("skin")) {
                request.scheme = "assets";
            } else {
                request.scheme = "file";
            }
            request.uri = name;
            request.transformer = new BlurTransformation(progress);
            return ImageLoader.load(context, request, null, true);
        } catch (Exception ex) {
            Logger.error("BitmapUtils", ex);
            return null;
        }
    }

}
