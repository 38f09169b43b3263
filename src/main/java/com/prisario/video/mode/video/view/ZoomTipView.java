/*
 * Shows a short-lived zoom label on a transparent background and returns false from consumesTouch.
 * showText shows a mode string at 36 sp, while showPercent shows a scale as a whole percentage at
 * 56 sp. Each call cancels any pending hideTask and posts it again, so the label hides 500 ms
 * after the latest update.
 */
package com.prisario.video.mode.video.view;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.prisario.video.activity.VideoPlayActivity;
import app.core.skin.theme.Theme;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class ZoomTipView extends VideoTipView {
    private TextView scaleText;
    /**
     * Posted on the label for 500 ms by both show methods; earlier posts are removed first so only
     * the latest counts.
     */
    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public ZoomTipView(VideoPlayActivity activity) {
        super(activity);
    }

    @Override
    protected View createView() {
        View view = activity.getLayoutInflater().inflate(R.layout.video_layout_video_overlay_zoom, null);
        scaleText = view.findViewById(R.id.tv_scale);
        return view;
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    protected Drawable createBackground() {
        // Colour 0 is fully transparent, so only the label itself is visible.
        return new ColorDrawable(0);
    }

    @Override
    protected boolean consumesTouch() {
        return false;
    }

    public void showText(String mode) {
        show2();
        scaleText.setText(mode);
        if (hideTask != null)
            scaleText.removeCallbacks(hideTask);
        scaleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36f);
        scaleText.postDelayed(hideTask, 500);
    }

    @SuppressLint("SetTextI18n")
    public void showPercent(float scale) {
        show2();
        // The percentage is truncated, not rounded; e.g. scale 1.255 gives 125.5, shown as "125%".
        scaleText.setText((int) (scale * 100) + "%");
        if (hideTask != null)
            scaleText.removeCallbacks(hideTask);
        scaleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 56f);
        scaleText.postDelayed(hideTask, 500);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        return false;
    }
}
