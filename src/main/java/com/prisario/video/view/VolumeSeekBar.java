/*
 * Draws a seek bar whose track and thumb change once progress passes half of the maximum. Up to
 * half, only the progress layer fills. Beyond half, the secondary progress layer is drawn across
 * the full fraction, and the progress layer is then drawn on top, capped at the midpoint. Past
 * half the thumb also switches to its selected state. Both overrides read the bounds rectangles,
 * drawables and progress fields kept by the base SeekBar.
 */
package com.prisario.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import com.prisario.music.view.SeekBar;
import com.lb.library.ColorUtils;

public class VolumeSeekBar extends SeekBar {

    public VolumeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawProgress(Canvas canvas) {
        // With no progress drawable nothing is drawn, not even the background.
        if (mProgressDrawable == null) {
            return;
        }
        Drawable d;
        if (mProgressDrawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) mProgressDrawable;
            d = layerDrawable.findDrawableByLayerId(android.R.id.background);
            if (d != null) {
                d.setBounds(mBgRect);
                d.draw(canvas);
            }

            // Fraction of the range; for example, progress 70 of max 100 gives 0.7.
            float progress = mProgress * 1.0f / mMax;
            // Example: at 0.7 the secondary ClipDrawable gets level 7000, then progress is capped
            // to 0.5, so the progress layer shows up to level 5000 and only the part past the
            // midpoint shows the secondary layer.
            if (progress > 0.5f) {
                d = layerDrawable.findDrawableByLayerId(android.R.id.secondaryProgress);
                if (d != null) {
                    if (d instanceof ClipDrawable) {
                        d.setBounds(mBgRect);
                        // ClipDrawable levels run from 0 to 10000, so the fraction is scaled by
                        // 10000.
                        d.setLevel((int) (progress * 10000));
                    } else {
                        d.setBounds(mProgressRect);
                    }
                    d.draw(canvas);
                }
                progress = 0.5f;
            }

            d = layerDrawable.findDrawableByLayerId(android.R.id.progress);
            // Without a progress layer, only the background and secondary layer are drawn.
            if (d == null)
                return;
            if (d instanceof ClipDrawable) {
                d.setBounds(mBgRect);
                d.setLevel((int) (progress * 10000));
            } else {
                d.setBounds(mProgressRect);
            }
        } else {
            // A drawable that is not layered is simply stretched to the progress rectangle.
            mProgressDrawable.setBounds(mProgressRect);
            d = mProgressDrawable;
        }
        d.draw(canvas);
    }

    @Override
    protected void drawThumb(Canvas canvas) {
        // Uses the same halfway threshold as drawProgress; above it the thumb shows selected
        // whether pressed or not.
        boolean bigThumb = mProgress * 1.0f / mMax > 0.5f;
        if (mThumbDrawable != null) {
            // Disabled takes priority over both the pressed state and the threshold.
            if (!isEnabled()) {
                mThumbDrawable.setState(ColorUtils.STATE_DISABLED);
            } else if (isPressed()) {
                mThumbDrawable.setState(bigThumb ? ColorUtils.STATE_SELECTED : ColorUtils.STATE_PRESSED);
            } else {
                mThumbDrawable.setState(bigThumb ? ColorUtils.STATE_SELECTED : ColorUtils.STATE_NORMAL);
            }
            mThumbDrawable.setBounds(mThumbRect);
            mThumbDrawable.draw(canvas);
        }

        if (mThumbOverLay != null) {
            if (!isEnabled()) {
                mThumbOverLay.setState(ColorUtils.STATE_DISABLED);
            } else if (isPressed()) {
                mThumbOverLay.setState(bigThumb ? ColorUtils.STATE_SELECTED : ColorUtils.STATE_PRESSED);
            } else {
                mThumbOverLay.setState(bigThumb ? ColorUtils.STATE_SELECTED : ColorUtils.STATE_NORMAL);
            }
            // The overlay is the thumb rectangle shrunk on every side by the overlay padding.
            // Working on a separate rectangle leaves mThumbRect unchanged.
            mThumbOverLayRect.set(mThumbRect);
            mThumbOverLayRect.inset(mThumbOverlayPadding, mThumbOverlayPadding);
            mThumbOverLay.setBounds(mThumbOverLayRect);
            mThumbOverLay.draw(canvas);
        }
    }
}
