/*
 * Builds Glide bitmap loads from an ArtworkSource and sends them into an ImageView or a custom
 * Target. Both paths stop early when the context is a destroyed VideoBaseActivity, then apply the
 * source's default drawable as placeholder and error image when those switches are on. The view
 * path also signs song loads for the cache and picks a decode size and transformation from
 * getType.
 */
package app.media.artwork;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.model.image.palette.PaletteTransformation;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.lb.library.ScreenUtils;

public class ArtworkLoader {
    /**
     * Only VideoBaseActivity contexts are checked; any other context counts as alive, so the load
     * goes ahead.
     */
    public static boolean isActivityDestroyed(Context context) {
        return (context instanceof VideoBaseActivity)
                && ((VideoBaseActivity) context).isDestroyed();
    }

    public static void loadIntoView(ImageView imageView, ArtworkSource request) {
        if (isActivityDestroyed(imageView.getContext())) {
            return;
        }

        RequestBuilder<Bitmap> builder = Glide.with(imageView.getContext()).asBitmap().load(request.getImagePath());

        // 按歌曲设置缓存签名
        if (request instanceof SongArtwork) {
            MediaItem item = ((SongArtwork) request).getSong();
            // A null song gives signature 0; a changed file date (kept in getDate, see
            // MediaItemRows) gives a different signature for the same path.
            long signature = item != null ? item.getDate() : 0L;
            builder = builder.signature(new ObjectKey(signature));
        }

        // The same default drawable serves as both placeholder and error image, each gated by its
        // own switch.
        if (request.isPlaceholderEnabled()) {
            builder = builder.placeholder(request.getDefaultDrawable());
        }
        
        if (request.isErrorEnabled()) {
            builder = builder.error(request.getDefaultDrawable());
        }

        // Type 2 decodes a small blurred copy at a seventh of the screen width by a tenth of its
        // height, for example 154x234 on a 1080x2340 screen. The view's current drawable becomes
        // the placeholder, replacing the one set above, so the old image stays visible until the
        // new one arrives.
        if (request.getType() == 2) {
            builder = builder.override(ScreenUtils.getScreenWidth(imageView.getContext()) / 7, ScreenUtils.getScreenHeight(imageView.getContext()) / 10)
                    .placeholder(imageView.getDrawable())
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .transform(BlurTransformation.DEFAULT_BLUR);
        } else if (request.getType() == 1) {
            // Type 1 uses a square of 60% of the shorter screen side, for example 648x648 when the
            // shorter side is 1080, and the palette transformation.
            int artworkSize = (int) (ScreenUtils.getMinScreenSize(imageView.getContext()) * 0.6f);
            builder = builder.override(artworkSize, artworkSize)
                    .placeholder(imageView.getDrawable())
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .transform(PaletteTransformation.INSTANCE);
        } else {
            builder.override(400, 400);
        }
        builder.into(imageView);
    }

    /**
     * Unlike loadIntoView, this adds no cache signature, size override or transformation, so Glide
     * takes the size from the target.
     */
    public static void loadBitmap(Context context, Target<Bitmap> target, ArtworkSource request) {
        if (isActivityDestroyed(context)) {
            return;
        }
        RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap().load(request.getImagePath());

        if (request.isPlaceholderEnabled()) {
            builder = builder.placeholder(request.getDefaultDrawable());
        }

        if (request.isErrorEnabled()) {
            builder = builder.error(request.getDefaultDrawable());
        }

        builder.into(target);
    }
}
