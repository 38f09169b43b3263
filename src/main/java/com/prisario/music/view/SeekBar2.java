package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

/**
 * The app's seek bar with its own listener type, used by the desktop lyric colour and alpha bars;
 * its thumb overlay takes one plain colour.
 */
public class SeekBar2 extends SeekBar {

    /**
     * Told when the user starts and stops dragging and whenever the progress changes.
     */
    public interface SeekBarChangeListener {
        void onStartTracking(SeekBar2 seekBar);

        void onStopTracking(SeekBar2 seekBar);

        void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromUser);
    }

    public SeekBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarChangeListener(final SeekBarChangeListener listener) {
        if (listener == null) {
            super.setOnSeekBarChangeListener((SeekBarListener) null);
            return;
        }
        super.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTracking(SeekBar2.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTracking(SeekBar2.this);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(SeekBar2.this, progress, fromUser);
            }
        });
    }

    /**
     * Fills the overlay inside the thumb with this colour.
     */
    public void setThumbOverLayColor(int color) {
        setThumbOverlayColor(ColorStateList.valueOf(color));
    }
}
