/*
 * Shows a position preview: a frame image, a progress bar and a time with its signed distance from
 * where playback stood when the popup opened. show2 builds the view once, adds it above the
 * overlay container's children and records that starting position in baseProgress. updateProgress
 * and setFrameBitmap act only while the view is attached. hide clears the baseline and restores
 * the loading image, and moveIndicator and resetIndicator shift the indicator or the thumbnail
 * block sideways.
 */
package com.prisario.video.mode.video.view;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.video.activity.VideoPlayActivity;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;

import app.core.skin.theme.Theme;
import app.video.util.FormatUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class VideoFramePopup extends VideoTipView {
    private View popupView;
    private ImageView frameImage;
    private TextView frameText;
    private ProgressBar progressBar;
    /**
     * Player position recorded by show2; updateProgress measures its offsets from it.
     */
    private int baseProgress;
    private RelativeLayout thumbLayout;
    private AppCompatImageView indicator;

    public VideoFramePopup(VideoPlayActivity videoActivity) {
        super(videoActivity);
    }

    @Override
    protected void attachTipView() {
        FrameLayout frameLayout = activity.getOverlayContainer();
        // Adding at the child count places the popup last, so it draws above the container's other
        // children.
        frameLayout.addView(tipView, frameLayout.getChildCount());
    }

    @Override
    public void show2() {
        if (tipView == null) {
            tipView = createView();
            // When consumesTouch is true, a listener that returns true takes every touch on the
            // popup.
            if (consumesTouch()) {
                tipView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        return true;
                    }
                });
            }
        }
        if (tipView.getParent() == null) {
            attachTipView();
        }
        // Taken on every call, so calling show2 again while attached resets the baseline.
        baseProgress = AudioController.getInstance().getPlayerPosition();
    }

    @Override
    protected View createView() {
        popupView = activity.getLayoutInflater().inflate(R.layout.video_frame_pop, null);
        frameImage = popupView.findViewById(R.id.video_frame_image);
        frameText = popupView.findViewById(R.id.video_frame_text);
        progressBar = popupView.findViewById(R.id.video_frame_progress);
        LinearLayout llThumb = popupView.findViewById(R.id.ll_thumb);
        thumbLayout = popupView.findViewById(R.id.rl_thumb);
        indicator = popupView.findViewById(R.id.indicatie);
        return popupView;
    }

    @Override
    public void hide() {
        super.hide();
        baseProgress = 0;
        if (frameImage != null) {
            // Restores the placeholder so the next showing does not open with an old frame.
            frameImage.setImageResource(R.drawable.video_player_frame_loading);
        }
    }

    @Override
    protected int getTipHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected int getTipWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onConfigChanged(Configuration newConfig) {
        super.onConfigChanged(newConfig);
    }

    public void resetIndicator() {
        if (indicator != null) {
            // Undoes any shift from moveIndicator on both views.
            indicator.setTranslationX(0);
        }
        if (thumbLayout != null) {
            thumbLayout.setTranslationX(0);
        }
    }

    public void updateProgress(MediaItem mediaItem, int progress) {
        // Ignored until the view is attached, which also ensures progressBar and frameText exist.
        if (tipView != null && tipView.getParent() != null) {
            progressBar.setMax(mediaItem.getDuration());
            progressBar.setProgress(progress);
            StringBuffer buffer = new StringBuffer();
            buffer.append(FormatUtils.formatDuration(progress));
            buffer.append("[");
            long offset;
            // The text is the target time followed by the signed distance from baseProgress in
            // brackets. For example, base 60000 and progress 45000 give "-" and an offset of
            // 15000, both formatted by FormatUtils.formatDuration.
            if (progress >= baseProgress) {
                buffer.append("+");
                offset = progress - baseProgress;
            } else {
                buffer.append("-");
                offset = baseProgress - progress;
            }
            buffer.append(FormatUtils.formatDuration((int) offset)).append("]");
            frameText.setText(buffer.toString());
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object viewTag, View view) {
        return false;
    }

    public void setFrameBitmap(Bitmap thumbBitmap) {
        // A null bitmap or a detached popup leaves the current image in place.
        if (thumbBitmap != null && tipView != null && tipView.getParent() != null) {
            frameImage.setImageBitmap(thumbBitmap);
        }
    }

    public void moveIndicator(float indicatorX) {
        int w = ScreenUtils.getScreenWidth(activity);
        // Centers a 180 dp span on indicatorX. Near the left edge only the indicator moves, in the
        // middle the thumbnail block moves, and near the right edge the indicator moves by the
        // overrun. With 180 dp = 540 px on a 1080 px screen, x = 200 shifts the indicator by -70,
        // x = 500 moves the block by 230, and x = 900 shifts the indicator by 630 - 540 = 90.
        float indX = indicatorX - DensityUtils.dp2px(activity, 180) / 2.0F;
        if (indicatorX < DensityUtils.dp2px(activity, 180) / 2.0F) {
            indicator.setTranslationX(indX);
        } else if (indicatorX + DensityUtils.dp2px(activity, 180) / 2.0F < w) {
            thumbLayout.setTranslationX(indX);
        } else {
            indicator.setTranslationX(indX - (w - DensityUtils.dp2px(activity, 180)));
        }
    }
}
