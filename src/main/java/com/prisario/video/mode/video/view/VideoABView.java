/*
 * Builds a bar of three equal text buttons and drives A-B repeat from their clicks. The A point is
 * kept in a field between clicks, B is checked against it, and then both are handed to the shared
 * AudioController. A must be tapped before B. Closing hides the bar through setVisibility, which
 * clears the marks.
 */
package com.prisario.video.mode.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.library.DensityUtils;
import com.lb.library.ToastUtils;
import com.prisario.mediaplayer.player.module.AudioController;

import app.video.util.FormatUtils;
import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * Bar for A-B repeat: "A" marks the start at the playing position, "B" marks the end and starts
 * repeating the part between them (the controller's video mode with its position and duration
 * backups), and the close button stops repeating and hides the bar.
 */
public class VideoABView extends LinearLayout implements View.OnClickListener {

    private final TextView pointAView;
    private final TextView pointBView;
    private final TextView closeView;
    /**
     * Player position of the A mark; -1 means no mark, which both the B check and the reset rely
     * on.
     */
    private int pointA = -1;

    public VideoABView(Context context) {
        this(context, null);
    }

    public VideoABView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0x99000000);
        int padding = DensityUtils.dp2px(context, 8);
        setPadding(padding, padding, padding, padding);
        pointAView = addButton(context, context.getString(R.string.video_ab_point_a));
        pointBView = addButton(context, context.getString(R.string.video_ab_point_b));
        closeView = addButton(context, context.getString(R.string.video_ab_close));
    }

    private TextView addButton(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(0xFFFFFFFF);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setGravity(Gravity.CENTER);
        int padding = DensityUtils.dp2px(context, 12);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setOnClickListener(this);
        // Zero width with weight 1 splits the bar's width evenly among the buttons.
        addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Any hide (GONE or INVISIBLE) forgets A and restores the plain labels, so reopening
        // starts a fresh choice.
        if (visibility != VISIBLE) {
            pointA = -1;
            pointAView.setText(R.string.video_ab_point_a);
            pointBView.setText(R.string.video_ab_point_b);
        }
    }

    @Override
    public void onClick(View v) {
        AudioController controller = AudioController.getInstance();
        if (v == pointAView) {
            pointA = controller.getPlayerPosition();
            pointAView.setText(getContext().getString(R.string.video_ab_point_a) + " " + FormatUtils.formatDuration(pointA));
        } else if (v == pointBView) {
            int pointB = controller.getPlayerPosition();
            // B must follow a marked A: with A at 30000 and B at 25000, or with no A (-1), only a
            // toast shows and nothing changes.
            if (pointA < 0 || pointB <= pointA) {
                ToastUtils.show(getContext(), R.string.video_ab_invalid);
                return;
            }
            pointBView.setText(getContext().getString(R.string.video_ab_point_b) + " " + FormatUtils.formatDuration(pointB));
            // The controller is touched only after the check passes, getting A and B before video
            // mode and repeat from A are switched on.
            controller.setPositionBackup(pointA);
            controller.setDurationBackup(pointB);
            controller.setVideoMode(true);
            controller.setRepeatMode(pointA, true);
        } else if (v == closeView) {
            // Hiding through setVisibility also clears the marks.
            controller.setVideoMode(false);
            setVisibility(GONE);
        }
    }
}
