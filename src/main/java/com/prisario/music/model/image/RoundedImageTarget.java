/*
 * Glide bitmap target for an ImageView that also sets one GradientDrawable as the view background
 * at each load stage: start, ready, failed and cleared. The constructor flags fix that drawable's
 * shape and fill once.
 */
package com.prisario.music.model.image;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import com.lb.library.DensityUtils;
import com.lb.library.ViewUtils;

public class RoundedImageTarget extends BitmapImageViewTarget {
    private GradientDrawable background = new GradientDrawable();

    public RoundedImageTarget(ImageView imageView, boolean rounded, boolean fromAd, boolean skipGif) {
        super(imageView);
        // fromAd gives a 100dp corner radius and returns early, so neither the skipGif fill nor
        // the 16dp rounding applies.
        if (fromAd) {
            this.background.setCornerRadius(DensityUtils.dp2px(imageView.getContext(), 100.0f));
            return;
        }
        // Otherwise skipGif sets a fill colour and rounded sets a 16dp radius; both may apply
        // together.
        if (skipGif) {
            this.background.setColor(536870911);
        }
        if (rounded) {
            this.background.setCornerRadius(DensityUtils.dp2px(imageView.getContext(), 16.0f));
        }
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        // The background is set after the parent's handling of each stage.
        ViewUtils.setBackground(view, this.background);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(placeholder);
        ViewUtils.setBackground(view, this.background);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        super.onLoadCleared(placeholder);
        ViewUtils.setBackground(view, this.background);
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        super.onResourceReady(resource, transition);
        ViewUtils.setBackground(view, this.background);
    }
}
