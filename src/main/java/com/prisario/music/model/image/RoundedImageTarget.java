package com.prisario.music.model.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import com.lb.library.DensityUtils;
import com.lb.library.ViewUtils;

/**
 * Error, placeholder, clear and resource callbacks all call super first, then apply the same
 * GradientDrawable as the view's background.
 */
public class RoundedImageTarget extends com.bumptech.glide.s.j.b_2 {
    private GradientDrawable background = new GradientDrawable();

    public RoundedImageTarget(ImageView imageView, boolean rounded, boolean fromAd, boolean skipGif) {
        super(imageView);
        // fromAd gives 100dp corners with no fill and returns before skipGif or rounded are
        // applied.
        if (fromAd) {
            this.background.setCornerRadius(DensityUtils.dp2px(imageView.getContext(), 100.0f));
            return;
        }
        if (skipGif) {
            // skipGif only adds this fill colour and leaves the corners unchanged.
            this.background.setColor(536870911);
        }
        if (rounded) {
            this.background.setCornerRadius(DensityUtils.dp2px(imageView.getContext(), 16.0f));
        }
    }

    @Override
    public void d(Drawable errorDrawable) {
        super.d(errorDrawable);
        ViewUtils.setBackground(b, this.background);
    }

    @Override
    public void e(Drawable placeholder) {
        super.e(placeholder);
        ViewUtils.setBackground(b, this.background);
    }

    @Override
    public void g(Drawable placeholder) {
        super.g(placeholder);
        ViewUtils.setBackground(b, this.background);
    }

    @Override
    public void b(Bitmap resource, com.bumptech.glide.s.k.b_2<? super Bitmap> transition) {
        super.b(resource, transition);
        ViewUtils.setBackground(b, this.background);
    }
}
