/*
 * Shows a full-screen guide overlay that blocks touches to the screen beneath it and loops two
 * opposing slide animations until the user dismisses it. The animations are cleared and rebuilt in
 * onStart and cleared in onStop, so they only run while the fragment is visible. The guide button
 * leaves through the activity's back handling.
 */
package com.prisario.music.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseFragment2;
import app.music.util.ClickThrottle;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class GuideFragment extends BaseFragment2 implements View.OnClickListener {

    private View gideItem1;
    private View gideItem2;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gide;
    }

    @Override
    public void onViewCreated(View view, LayoutInflater inflater, Bundle bundle) {
        // Consume touches so they do not reach the views underneath
        view.setOnTouchListener(new View.OnTouchListener() {
            // Returning true consumes every touch, so nothing behind the overlay reacts while the
            // guide is shown.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        gideItem1 = view.findViewById(R.id.gide_item_1);
        gideItem2 = view.findViewById(R.id.gide_item_2);
        ((TextView) view.findViewById(R.id.music_item_artist)).setText(0 + " " + getString(R.string.songs));
        ((TextView) view.findViewById(R.id.music_item_artist_2)).setText(0 + " " + getString(R.string.songs));
        view.findViewById(R.id.gide_button).setOnClickListener(this);
    }

    /**
     * Each animation moves its view by its own full height (relative fraction 1), gideItem1
     * downward and gideItem2 upward, taking 1500 ms with a 2000 ms start offset and repeating
     * forever.
     */
    protected void startAnimations() {
        TranslateAnimation translateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1f);
        translateAnimation
                .setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setDuration(1500);
        translateAnimation.setStartOffset(2000);

        TranslateAnimation translateAnimation1 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1f);
        translateAnimation1.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation1.setDuration(1500);
        translateAnimation1.setRepeatCount(Animation.INFINITE);
        translateAnimation1.setStartOffset(2000);

        gideItem1.startAnimation(translateAnimation1);
        gideItem2.startAnimation(translateAnimation);
    }

    @Override
    public void onClick(View v) {
        // The throttle keeps a double tap from sending two back presses, which could leave more
        // than the guide.
        if (ClickThrottle.allowClick()) {
            activity.onBackPressed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing first means a second onStart never stacks animations on the items.
        gideItem1.clearAnimation();
        gideItem2.clearAnimation();
        startAnimations();
    }

    @Override
    public void onStop() {
        // Runs before super so the infinite animations stop as the fragment stops being visible.
        gideItem1.clearAnimation();
        gideItem2.clearAnimation();
        super.onStop();
    }

}
