/*
 * Static helpers that show song, album and arbitrary-address images in ImageViews or hand bitmaps
 * to Glide targets. Every method that starts a Glide load first asks
 * AlbumPaletteHelper.isContextDestroyed and returns silently when it is true. Addresses ending in
 * "gif" take Glide's GIF path with only a placeholder and an error drawable. Other loads decode
 * bitmaps and may add RoundedCornerTransform, BlurTransformation or a RoundedImageTarget that also
 * sets the view background. Methods that set a resource or drawable directly do not start a load.
 */
package com.prisario.music.model.image;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.palette.AlbumPaletteHelper;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;

import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class ImageLoader {
    public static void loadResource(ImageView imageView, int drawable) {
        // If the tag holds a Request, it is cleared before the image is set
        // directly.
        if (imageView.getTag() != null && (imageView.getTag() instanceof Request)) {
            ((Request) imageView.getTag()).clear();
        }
        imageView.setImageResource(drawable);
    }

    public static void loadDrawable(ImageView imageView, Drawable drawable) {
        // Clearing the tagged Request stops a still-running load from replacing this drawable when
        // it completes.
        if (imageView.getTag() != null && (imageView.getTag() instanceof Request)) {
            ((Request) imageView.getTag()).clear();
        }
        imageView.setImageDrawable(drawable);
    }

    public static void loadMusicSetImage(ImageView imageView, MusicSet set, int default_image) {
        // Uses the same resource for the placeholder and the error drawable.
        loadImageUrl(imageView, AlbumPaletteHelper.getMusicSetImagePath(set), default_image);
    }

    public static void loadImageUrl(ImageView imageView, String url, int default_image) {
        // Glide.with on a destroyed Activity throws, so the load is skipped instead.
        if (AlbumPaletteHelper.isContextDestroyed(imageView.getContext())) {
            return;
        }
        Log.d("TAG", "loadMusicItemImage: " + url);
        // The suffix test is case-sensitive and covers the whole string, so "x.GIF" or "x.gif?s=1"
        // goes down the bitmap branch.
        if (url != null && url.endsWith("gif")) {
            Glide.with(imageView.getContext()).asGif().load(url).placeholder(default_image).error(default_image).into(imageView);
        } else {
            // dontAnimate replaces the placeholder without a crossfade.
            Glide.with(imageView.getContext()).load(url).placeholder(default_image).error(default_image).dontAnimate().into(imageView);
        }
    }

    public static void loadRoundedImage(ImageView imageView, String url, int radius_size, int default_image) {
        if (AlbumPaletteHelper.isContextDestroyed(imageView.getContext())) {
            return;
        }
        // The caller's radius_size goes straight into RoundedCornerTransform; nothing here
        // converts it from dp.
        Glide.with(imageView.getContext()).asBitmap().load(url).transform(new RoundedCornerTransform(imageView.getContext(), radius_size)).placeholder(default_image).error(default_image).dontAnimate().into(imageView);
    }

    public static void loadMusicCover(ImageView imageView, Music item) {
        loadMusicCoverUrl(imageView, AlbumPaletteHelper.getMusicImagePath(item), R.drawable.th_music_large);
    }

    private static void loadMusicCoverUrl(ImageView imageView, String source, int defaultImage) {
        if (AlbumPaletteHelper.isContextDestroyed(imageView.getContext())) {
            return;
        }
        // Only an empty view gets the default, so a cover already shown stays as the placeholder
        // passed below while the new one loads.
        if (imageView.getDrawable() == null) {
            imageView.setImageResource(defaultImage);
        }
        // Decodes at a seventh of screen width by a tenth of screen height, then blurs with radius
        // 40; e.g. a 1080x1920 screen gives 154x192 after integer division.
        Glide.with(imageView.getContext()).asBitmap().load(source).override(ScreenUtils.getScreenWidth(imageView.getContext()) / 7, ScreenUtils.getScreenHeight(imageView.getContext()) / 10).placeholder(imageView.getDrawable()).format(DecodeFormat.PREFER_ARGB_8888).error(defaultImage).transform(BlurTransformation.DEFAULT_BLUR).into(imageView);
    }

    public static void loadDefaultDrawable(ImageView imageView, int drawable) {
        if (imageView.getTag() != null && (imageView.getTag() instanceof Request)) {
            ((Request) imageView.getTag()).clear();
        }
        Drawable drawableFor = androidx.appcompat.content.res.AppCompatResources.getDrawable(imageView.getContext(), drawable);
        // Shows the drawable through the failure path, so RoundedImageTarget also applies its
        // colour background, with no rounding.
        new RoundedImageTarget(imageView, false, false, true).onLoadFailed(drawableFor);
    }

    public static void loadMusicCoverDefault(ImageView imageView, Music music) {
        loadMusicCoverWithDefault(imageView, music, R.drawable.vector_icon_music);
    }

    public static void loadMusicCoverWithDefault(ImageView imageView, Music music, int defaultImage) {
        // No rounding, no ad shape, and the skipGif fill background.
        loadImageUrlWithOptions(imageView, AlbumPaletteHelper.getMusicImagePath(music), defaultImage, false, false, true);
    }

    public static void loadMusicCoverWithOptions(ImageView imageView, Music music, int defaultImage, boolean rounded, boolean fromAd, boolean skipGif) {
        loadImageUrlWithOptions(imageView, AlbumPaletteHelper.getMusicImagePath(music), defaultImage, rounded, fromAd, skipGif);
    }

    public static void loadMusicSetCover(ImageView imageView, MusicSet set, int defaultImage, boolean fromAd) {
        loadImageUrlWithOptions(imageView, AlbumPaletteHelper.getMusicSetImagePath(set), defaultImage, false, fromAd, true);
    }

    public static void loadImageUrlWithOptions(ImageView imageView, String url, int defaultImage, boolean rounded, boolean fromAd, boolean skipGif) {
        if (AlbumPaletteHelper.isContextDestroyed(imageView.getContext())) {
            return;
        }
        // GIFs skip RoundedImageTarget and rounding, so rounded, fromAd and skipGif have no effect
        // on them.
        if (url != null && url.endsWith("gif")) {
            Glide.with(imageView.getContext()).asGif().load(url).placeholder(defaultImage).error(defaultImage).into(imageView);
            return;
        }
        int radius = 0;
        if (rounded) {
            // Rounds by 16dp when requested; otherwise radius 0 still flows into both transforms.
            radius = DensityUtils.dp2px(imageView.getContext(), 16.0f);
        }
        // Until the main image arrives, the thumbnail shows the default resource center-cropped
        // and rounded by the same radius. RoundedImageTarget then sets its background at every
        // load stage.
        Glide.with(imageView.getContext()).asBitmap().load(url).placeholder(defaultImage).error(defaultImage).thumbnail(buildTransformRequest(imageView.getContext(), defaultImage, radius)).transform(new RoundedCornerTransform(imageView.getContext(), radius)).dontAnimate().into(new RoundedImageTarget(imageView, rounded, fromAd, skipGif));
    }

    public static void loadMusicSetCoverDefault(ImageView imageView, MusicSet set, int defaultImage) {
        // Uses the set's network album path directly rather than the path AlbumPaletteHelper
        // picks.
        loadImageUrlWithOptions(imageView, set.getAlbumNetPath(), defaultImage, false, false, true);
    }

    public static void loadBackgroundColor(ImageView imageView, int bg_res) {
        Context context = imageView.getContext();
        if (AlbumPaletteHelper.isContextDestroyed(context)) {
            return;
        }
        // The theme background colour is applied only when the view has no background yet.
        if (imageView.getBackground() == null) {
            imageView.setBackgroundColor(ThemeManager.getInstance().getCurrentTheme().getBackgroundColor());
        }
        // Placeholder and error are both bg_res, so the empty model ends with bg_res shown.
        Glide.with(context).asBitmap().load("").placeholder(bg_res).error(bg_res).dontAnimate().into(imageView);
    }

    public static void loadMusicCoverTransparent(ImageView imageView, Music item, int defaultImage) {
        if (AlbumPaletteHelper.isContextDestroyed(imageView.getContext())) {
            return;
        }
        // As in loadMusicCoverUrl, a cover already shown becomes the placeholder; a failed load
        // shows a fully transparent drawable instead of a default picture.
        if (imageView.getDrawable() == null) {
            imageView.setImageResource(defaultImage);
        }
        Glide.with(imageView.getContext()).asBitmap().load(AlbumPaletteHelper.getMusicImagePath(item)).placeholder(imageView.getDrawable()).format(DecodeFormat.PREFER_ARGB_8888).error(new ColorDrawable(0)).dontAnimate().into(imageView);
    }

    public static void loadMusicItemImage(ImageView imageView, Music item, int default_image) {
        if (AlbumPaletteHelper.isContextDestroyed(imageView.getContext())) {
            return;
        }
        String presentImage = AlbumPaletteHelper.getMusicImagePath(item);
        Log.d("TAG", "loadMusicItemImage: " + presentImage);
        // GIF covers go straight into the view. Others use RoundedImageTarget with the same flags
        // as loadMusicCoverWithDefault, but with no thumbnail or rounding transform.
        if (presentImage != null && presentImage.endsWith("gif")) {
            Glide.with(imageView.getContext()).asGif().load(presentImage).placeholder(default_image).error(default_image).into(imageView);
        } else {
            Glide.with(imageView.getContext()).asBitmap().load(AlbumPaletteHelper.getMusicImagePath(item)).placeholder(default_image).error(default_image).dontAnimate().into(new RoundedImageTarget(imageView, false, false, true));
        }
    }

    public static void loadMusicBitmap(Context context, Target<Bitmap> bitmapTarget, Music item) {
        loadMusicBitmapWithDefault(context, bitmapTarget, item, R.drawable.default_album_identify_large);
    }

    public static void loadMusicBitmapWithDefault(Context context, Target<Bitmap> bitmapTarget, Music item, int default_image) {
        if (AlbumPaletteHelper.isContextDestroyed(context)) {
            return;
        }
        // default_image is set only as the error drawable, not as a placeholder.
        Glide.with(context).asBitmap().load(AlbumPaletteHelper.getMusicImagePath(item)).error(default_image).dontAnimate().centerCrop().into(bitmapTarget);
    }

    public static void loadMusicSetBitmap(Context context, Target<Bitmap> bitmapTarget, MusicSet set, int size) {
        if (AlbumPaletteHelper.isContextDestroyed(context)) {
            return;
        }
        // override(size, size) with centerCrop yields a square size-by-size bitmap; with no error
        // drawable, a failed load passes null to the target's failure callback.
        Glide.with(context).asBitmap().load(AlbumPaletteHelper.getMusicSetImagePath(set)).override(size, size).centerCrop().into(bitmapTarget);
    }

    private static RequestBuilder<Bitmap> buildTransformRequest(Context context, int placeholder, int radius) {
        // Thumbnail request for loadImageUrlWithOptions: decodes the placeholder resource id as a
        // bitmap, center-crops it and rounds it by radius.
        return Glide.with(context).asBitmap().load(placeholder).apply(new RequestOptions().centerCrop().transform(new RoundedCornerTransform(context, radius)));
    }
}
