/*
 * Shows a plain black overlay inflated from the sleep layout, and a tap anywhere on it calls hide.
 * hide toasts the sleep-close message only when the overlay is showing, then passes on to
 * VideoTipView.
 */
package com.prisario.video.mode.video.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.prisario.video.activity.VideoPlayActivity;
import com.lb.library.ToastUtils;

import app.core.skin.theme.Theme;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class SleepOverlay extends VideoTipView implements View.OnClickListener {

    public SleepOverlay(VideoPlayActivity videoActivity) {
        super(videoActivity);
    }

    @Override
    protected View createView() {
        View contentView = activity.getLayoutInflater().inflate(R.layout.video_overlay_sleep, null);
        contentView.setOnClickListener(this);
        return contentView;
    }

    @Override
    public void hide() {
        // The toast depends on the overlay being visible, so a hide on an overlay that is already
        // hidden stays silent.
        if (isShowing()) {
            ToastUtils.show(activity, R.string.sleep_close);
        }
        super.hide();
    }

    @Override
    protected Drawable createBackground() {
        return new ColorDrawable(Color.BLACK);
    }

    @Override
    public void onClick(View view) {
        hide();
    }

    @Override
    protected boolean consumesTouch() {
        return false;
    }

    @Override
    public boolean applyTheme(Theme theme, Object viewTag, View view) {
        return false;
    }
}
