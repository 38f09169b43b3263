/*
 * Sets playback speed as a whole percent from 25 to 400, through a seek bar, five preset labels
 * and add, subtract and reset buttons. Each path calls AudioController.setPlaybackSpeed with
 * percent / 100 and updates speedPercent, the seek bar (progress = percent - 25) and the speed
 * label to match. setSpeed does this for the buttons and onProgressChanged does it for drags.
 * createView seeds all three from the controller's current speed, and the panel margins are
 * recomputed for orientation on creation and on each configuration change.
 */
package com.prisario.video.mode.video.view;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.view.SeekBar;
import com.prisario.video.activity.VideoPlayActivity;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.ScreenUtils;

import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;
import lib.base.media.util.NavigationBarUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class SpeedOverlay extends VideoTipView implements View.OnClickListener, SeekBar.SeekBarListener {
    private SeekBar speedSeekBar;
    private TextView speedText;
    /**
     * Current speed in percent, where 100 is 1.0x. The seek bar is offset by 25, so progress 0
     * stands for 25 percent.
     */
    private int speedPercent = 100;
    private LinearLayout overlayLayout;
    private ImageView bar1, bar2, bar3;

    public SpeedOverlay(VideoPlayActivity videoActivity) {
        super(videoActivity);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags push a new speed to the controller; other progress changes go straight
        // to the bar updates.
        if (fromUser) {
            speedPercent = progress + 25;
            AudioController.getInstance().setPlaybackSpeed((float) speedPercent / 100);
            speedText.setText(formatSpeed(speedPercent));
        }
        // Each bar image is hidden while the percent lies strictly inside its window and shown
        // otherwise, for both user and non-user changes. For example, progress 175 gives 200
        // percent, which is inside 190..215, so bar2 goes transparent.
        if (progress + 25 > 190 && progress + 25 < 215) {
            bar2.setImageAlpha(0);
        } else {
            bar2.setImageAlpha(255);
        }

        if (progress + 25 > 286 && progress + 25 < 310) {
            bar3.setImageAlpha(0);
        } else {
            bar3.setImageAlpha(255);
        }

        if (progress + 25 > 90 && progress + 25 < 115) {
            bar1.setImageAlpha(0);
        } else {
            bar1.setImageAlpha(255);
        }
    }

    @Override
    protected View createView() {
        View contentView = activity.getLayoutInflater().inflate(R.layout.video_overlay_speed, null);
        speedSeekBar = contentView.findViewById(R.id.speed_seekbar);
        bar1 = contentView.findViewById(R.id.image_bar1);
        bar2 = contentView.findViewById(R.id.image_bar2);
        bar3 = contentView.findViewById(R.id.image_bar3);
        speedSeekBar.setOnSeekBarChangeListener(this);
        // Truncates to a whole percent, so a speed of 1.25 gives 125 and progress 100. The bars
        // are looked up first because onProgressChanged touches them on any change, while
        // speedText is read only for user changes.
        speedPercent = (int) (AudioController.getInstance().getPlaybackSpeed() * 100);
        speedSeekBar.setProgress(toProgress(speedPercent));
        speedText = contentView.findViewById(R.id.tv_curr_sp);
        speedText.setText(formatSpeed(speedPercent));
        contentView.findViewById(R.id.tv_speed1).setOnClickListener(this);
        contentView.findViewById(R.id.tv_speed2).setOnClickListener(this);
        contentView.findViewById(R.id.tv_speed3).setOnClickListener(this);
        contentView.findViewById(R.id.tv_speed4).setOnClickListener(this);
        contentView.findViewById(R.id.tv_speed5).setOnClickListener(this);
        contentView.findViewById(R.id.image_speed_add).setOnClickListener(this);
        contentView.findViewById(R.id.image_speed_sub).setOnClickListener(this);
        contentView.findViewById(R.id.image_speed_reset).setOnClickListener(this);
        overlayLayout = contentView.findViewById(R.id.layout_speed_overlay);
        contentView.findViewById(R.id.speed_overlay_outside).setOnClickListener(this);
        updateOverlayMargins(overlayLayout);
        ThemeManager.getInstance().applyTheme(contentView, this);
        return contentView;
    }

    @Override
    protected boolean consumesTouch() {
        return true;
    }

    @Override
    public void onConfigChanged(Configuration newConfig) {
        super.onConfigChanged(newConfig);
        // onConfigChanged can arrive before createView has run, while overlayLayout is still null.
        if (overlayLayout != null) {
            updateOverlayMargins(overlayLayout);
        }
    }

    /**
     * Inverse of the + 25 in onProgressChanged, so 100 percent is progress 75.
     */
    public int toProgress(int percent) {
        return percent - 25;
    }

    @Override
    public void onClick(View view) {
        int targetSpeed = -1;
        switch (view.getId()) {
            case R.id.tv_speed1:
                // The presets set the fixed percents 25, 100, 200, 300 and 400 through setSpeed;
                // the return and break exits end the method in the same way.
                setSpeed(25);
                return;
            case R.id.tv_speed2:
                targetSpeed = 100;
                setSpeed(targetSpeed);
                break;
            case R.id.tv_speed3:
                setSpeed(200);
                break;
            case R.id.tv_speed4:
                setSpeed(300);
                break;
            case R.id.tv_speed5:
                setSpeed(400);
                return;
            case R.id.image_speed_reset:
                setSpeed(100);
                break;
            case R.id.image_speed_sub:
                // Steps down by 5 percent with a floor of 25. For example, 27 gives 22, which is
                // raised to 25.
                targetSpeed = speedPercent - 5;
                if (targetSpeed < 25) {
                    speedPercent = 25;
                    setSpeed(speedPercent);
                    break;
                }
                speedPercent = targetSpeed;
                setSpeed(speedPercent);
                break;
            case R.id.image_speed_add:
                // Steps up by 5 percent with a ceiling of 400. For example, 398 gives 403, which
                // is lowered to 400.
                targetSpeed = speedPercent + 5;
                if (targetSpeed > 400) {
                    speedPercent = 400;
                    setSpeed(speedPercent);
                    break;
                }
                speedPercent = targetSpeed;
                setSpeed(speedPercent);
                break;
            case R.id.speed_overlay_outside:
                hide();
                break;
            default:
                return;
        }
    }

    public String formatSpeed(int progress) {
        // Turns a percent into a decimal multiplier with a leading space, so 150 gives " 1.5" and
        // 25 gives " 0.25".
        return " " + (float) progress / 100;
    }

    @Override
    public boolean applyTheme(Theme theme, Object viewTag, View view) {
        // Only the view tagged playSeekBar is styled, with a fixed track color, the theme color
        // for progress and thumb, and 4 dp corners. It returns true as handled; every other tag
        // gets false.
        if ("playSeekBar".equals(viewTag)) {
            int primaryColor = theme.getThemeColor();
            int round = DensityUtils.dp2px(view.getContext(), 4);
            SeekBar seekBar = (SeekBar) view;
            seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(0x4DFFFFFF, primaryColor, round));
            seekBar.setThumbOverlayColor(ColorStateList.valueOf(primaryColor));
            return true;
        }
        return false;
    }

    public void setSpeed(int speed) {
        // Updates the state, player, seek bar and label together, so every button path leaves them
        // consistent.
        speedPercent = speed;
        AudioController.getInstance().setPlaybackSpeed((float) speedPercent / 100);
        speedSeekBar.setProgress(toProgress(speedPercent));
        speedText.setText(formatSpeed(speedPercent));
    }

    public void updateOverlayMargins(LinearLayout overlayLayout) {
        boolean isPortrait = this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) overlayLayout.getLayoutParams();
        // In portrait the panel sits above the navigation bar with 10 dp sides. In landscape it
        // uses an 8 dp bottom and side margins of one sixth of ScreenUtils' screen height, so 180
        // px each when that height is 1080.
        layoutParams.bottomMargin = isPortrait ? NavigationBarUtils.getNavigationBarHeight(this.activity) : DensityUtils.dp2px(this.activity, 8);
        layoutParams.leftMargin = isPortrait ? DensityUtils.dp2px(this.activity, 10) : ScreenUtils.getScreenHeight(this.activity) / 6;
        layoutParams.rightMargin = isPortrait ? DensityUtils.dp2px(this.activity, 10) : ScreenUtils.getScreenHeight(this.activity) / 6;
        overlayLayout.setLayoutParams(layoutParams);
    }
}
