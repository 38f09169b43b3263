/*
 * Shows a short prompt offering to start playback over. It hides itself three seconds after each
 * show2 unless the user taps first. A tap on the start-over text sets repeat mode with
 * setRepeatMode(0, true) before hiding. A tap outside just hides. hide cancels the pending timer,
 * and the bottom margin follows the orientation at inflation and on configuration changes.
 */
package com.prisario.video.mode.video.view;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.video.activity.VideoPlayActivity;
import com.lb.library.DensityUtils;
import com.lb.library.MainHandler;

import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;
import lib.base.media.util.NavigationBarUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class ContinuePlayOverlay extends VideoTipView implements View.OnClickListener {

    private LinearLayout bottomLayout;

    public ContinuePlayOverlay(VideoPlayActivity activity) {
        super(activity);

    }

    @Override
    public void show2() {
        super.show2();
        // The same hideRunnable instance is posted here and removed in hide. An early hide
        // therefore leaves no stray timer to fire later.
        MainHandler.getInstance().postDelayed(hideRunnable, 3000);
    }

    @Override
    protected View createView() {
        View view = activity.getLayoutInflater().inflate(R.layout.video_overlay_continue_play, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_start_over);
        // The theme color is read once at inflation. applyTheme returns false, so later theme
        // changes do not recolor the text.
        textView.setTextColor(ThemeManager.getInstance().getCurrentTheme().getThemeColor());
        view.findViewById(R.id.continue_play_outside).setOnClickListener(this);
        bottomLayout = (LinearLayout) view.findViewById(R.id.layout_continue_play);
        updateBottomMargin(bottomLayout);
        textView.setOnClickListener(this);
        return view;
    }

    @Override
    public void hide() {
        super.hide();
        MainHandler.getInstance().removeCallbacks(hideRunnable);
    }

    @Override
    protected Drawable createBackground() {
        int radius = DensityUtils.dp2px(activity, 4);
        GradientDrawable drawable = new GradientDrawable();
        // A fully transparent fill with 4 dp rounded corners, so no visible background is drawn
        // behind the prompt.
        drawable.setColor(0x00000000);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    @Override
    protected boolean consumesTouch() {
        return true;
    }


    @Override
    public void onConfigChanged(Configuration configuration) {
        super.onConfigChanged(configuration);
        if (bottomLayout != null) {
            updateBottomMargin(bottomLayout);
        }
    }

    public void updateBottomMargin(LinearLayout linearLayout) {
        boolean portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        // Portrait lifts the row by twice the navigation bar height, for example a 48 px bar gives
        // 96 px. Landscape uses no margin. The cast requires the row's parent to be a
        // LinearLayout.
        layoutParams.bottomMargin = portrait ? 2 * NavigationBarUtils.getNavigationBarHeight(activity) : 0;
        linearLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_start_over) {
            // Only the start-over text changes the repeat mode. Both clickable views end by hiding
            // the overlay.
            AudioController.getInstance().setRepeatMode(0, true);
        }
        hide();
    }

    /**
     * A single instance created with the object, so the removeCallbacks call in hide matches the
     * runnable that show2 posted.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    @Override
    public boolean applyTheme(Theme theme, Object item, View action) {
        return false;
    }
}
