/*
 * Animates the overlay's four edge groups (left, top, right and bottom views from
 * VideoOverlayView) in and out with resource animations that are each loaded once, on first use,
 * and then cached in a field. When rotation is locked, showing does nothing, and hiding skips the
 * animations and runs the end step at once. Only the bottom hide animation has this object as its
 * listener, so its end is what calls the overlay's hideOverlay(false) after an animated hide.
 * cancelAnimations acts only on the hide animations, while clearAnimations detaches whatever
 * animation each of the four views currently holds.
 */
package com.prisario.video.mode.video.view;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class OverlayAnimationController implements Animation.AnimationListener {
    /**
     * Source of the four edge views, the context for loading animations, the rotation-lock flag
     * and the final hide call.
     */
    private VideoOverlayView overlayView;
    private Animation leftHideAnim;
    private Animation topHideAnim;
    private Animation rightHideAnim;
    private Animation bottomHideAnim;
    private Animation leftShowAnim;
    private Animation topShowAnim;
    private Animation rightShowAnim;
    private Animation bottomShowAnim;

    public OverlayAnimationController(VideoOverlayView overlayView) {
        this.overlayView = overlayView;
    }

    /**
     * Each hide animation is null until hideAnimations first runs, hence the checks. The show
     * animations are never cancelled here.
     */
    public void cancelAnimations() {
        if (leftHideAnim != null)
            leftHideAnim.cancel();
        if (topHideAnim != null)
            topHideAnim.cancel();
        if (rightHideAnim != null)
            rightHideAnim.cancel();
        if (bottomHideAnim != null)
            bottomHideAnim.cancel();
    }

    public void clearAnimations() {
        // Works on the views rather than the cached fields, so it also removes running show
        // animations.
        overlayView.getLeftView().clearAnimation();
        overlayView.getTopView().clearAnimation();
        overlayView.getRightView().clearAnimation();
        overlayView.getBottomView().clearAnimation();
    }

    public void showAnimations() {
        // With rotation locked, the edge groups are neither animated nor touched.
        if (overlayView.isRotationLocked())
            return;
        if (leftShowAnim == null)
            leftShowAnim = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.video_group_left_show);

        // Each show animation is started right after its lazy load, so the four groups begin
        // animating in the same call.
        overlayView.getLeftView().startAnimation(leftShowAnim);
        if (topShowAnim == null)
            topShowAnim = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.video_group_top_show);

        overlayView.getTopView().startAnimation(topShowAnim);
        if (rightShowAnim == null)
            rightShowAnim = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.video_group_right_show);

        overlayView.getRightView().startAnimation(rightShowAnim);
        if (bottomShowAnim == null)
            bottomShowAnim = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.video_group_bottom_show);
        overlayView.getBottomView().startAnimation(bottomShowAnim);
    }

    public void hideAnimations() {
        // With rotation locked, the hide still completes: onAnimationEnd ignores its argument, so
        // passing null calls hideOverlay(false) directly.
        if (overlayView.isRotationLocked()){
            onAnimationEnd(null);
            return;
        }
        if (leftHideAnim == null)
            leftHideAnim = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.video_group_left_hide);

        overlayView.getLeftView().startAnimation(leftHideAnim);

        if (topHideAnim == null)
            topHideAnim = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.video_group_top_hide);

        overlayView.getTopView().startAnimation(topHideAnim);

        if (rightHideAnim == null)
            rightHideAnim = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.video_group_right_hide);

        overlayView.getRightView().startAnimation(rightHideAnim);
        // The listener is attached only when the bottom animation is created; because the instance
        // is cached and reused, it stays attached for every later hide.
        if (bottomHideAnim == null) {
            bottomHideAnim = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.video_group_bottom_hide);
            bottomHideAnim.setAnimationListener(this);
        }
        overlayView.getBottomView().startAnimation(bottomHideAnim);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        overlayView.hideOverlay(false);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
