/*
 * Shows the audio effect controls and writes each change to shared audio singletons: two rotary
 * bars set bass and virtualizer strength on AudioSessionManager, a seek bar sets the volume ratio
 * on AudioFocusHelper, a toggle switches volume boost, and a row opens the reverb menu.
 * onViewCreated wires the views and reads the current values back from the same singletons as
 * fractions of each control's maximum, so the controls and the engine share one 0 to 1 scale.
 * Changes to whether the equalizer is enabled arrive through the Otto subscriber and turn the
 * reverb and bass sections on or off. applyTheme styles views by their theme flag string and then
 * applies the shared effect styling.
 */
package com.prisario.music.activity.fragment;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.squareup.otto.Subscribe;
import app.audio.effects.AudioSessionManager;
import app.audio.effects.EffectManager;
import app.audio.effects.EffectSelectListener;
import app.core.skin.theme.Theme;

import com.prisario.music.activity.base.BaseFragment2;
import com.prisario.music.activity.ui.EffectDrawables;
import com.prisario.music.model.player.module.AudioFocusHelper;
import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SeekBar;
import com.lb.library.ColorUtils;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.MainHandler;
import com.lb.library.StatusBarUtils;
import com.lb.library.ViewUtils;
import com.lb.library.handler.TaskHandler;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class EqualizerFragment extends BaseFragment2 implements View.OnClickListener,
        RotateStepBar.OnRotateChangedListener,
        SeekBar.SeekBarListener {
    /**
     * Opens the reverb choice menu; it is created in onViewCreated, which is why onClick checks it
     * for null.
     */
    private EffectSelectListener reverbHelper;
    private RotateStepBar bassBar;
    private RotateStepBar virtualBar;
    private SeekBar volumeSeekBar;

    private View bassParent;
    private TextView reverbText;
    private View reverbLayout;
    private TextView volumeBoostText;

    public static EqualizerFragment newInstance() {
        return new EqualizerFragment();
    }

    @Override
    public void onRotateChanged(final RotateStepBar stepBar, final int progress) {
        // The strength is applied after a 150 ms delay on TaskHandler under a fixed tag; stepBar
        // and progress are captured as they were at this call.
        TaskHandler.postDelayed("EqualizerActivity-onRotateChange", new Runnable() {
            @Override
            public void run() {
                // Progress becomes a 0 to 1 fraction, e.g. 30 on a bar with max 100 gives 0.3;
                // both bars share this listener, so the bar's identity picks which effect is set.
                float rate = (float) progress / stepBar.getMax();
                if (stepBar == bassBar) {
                    AudioSessionManager.getInstance().setBassStrength(rate, true);
                } else if (stepBar == virtualBar) {
                    AudioSessionManager.getInstance().setVirtualizerStrength(rate, true);
                }
            }
        }, 150);
    }

    @Override
    public void onRotateTouchChanged(RotateStepBar stepBar, boolean touch) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_volume;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes flagged as coming from the user are written, e.g. progress 5 with max 15
        // sets a volume ratio of about 0.33.
        if (fromUser) {
            float rate = (float) progress / seekBar.getMax();
            if (seekBar == volumeSeekBar) {
                AudioFocusHelper.getInstance().setVolumeRatio(rate);
            }
        }
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        View statesSpace = view.findViewById(R.id.status_bar_space);
        if (statesSpace != null) {
            StatusBarUtils.applyStatusBarHeight(statesSpace);
        }
        reverbHelper = new EffectSelectListener(activity);
        reverbLayout = view.findViewById(R.id.equalizer_reverb_layout);
        reverbLayout.setOnClickListener(this);
        reverbText = (TextView) view.findViewById(R.id.equalizer_reverb);
        volumeBoostText = (TextView) view.findViewById(R.id.equalizer_volume_boost);
        volumeBoostText.setOnClickListener(this);
        volumeBoostText.setSelected(AudioSessionManager.getInstance().isVolumeBoostEnabled());
        bassParent = view.findViewById(R.id.equalizer_bass_parent);
        bassBar = (RotateStepBar) view.findViewById(R.id.equalizer_bass_rotate);
        bassBar.setOnRotateChangedListener(this);
        virtualBar = (RotateStepBar) view.findViewById(R.id.equalizer_virtual_rotate);
        virtualBar.setOnRotateChangedListener(this);
        volumeSeekBar = (SeekBar) view.findViewById(R.id.equalizer_volume_progress);
        // The maximum must be set before the progress below, which is computed from getMax(); a
        // ratio of 0.5 with a maximum of 15 starts the bar at 7 because the cast truncates.
        volumeSeekBar.setMax(AudioFocusHelper.getInstance().getMaxVolume());
        volumeSeekBar.setOnSeekBarChangeListener(this);
        updateReverbText(AudioSessionManager.getInstance().getReverbIndex());
        // Stored strengths are 0 to 1 fractions scaled back to each bar's range, the inverse of
        // the calculation in onRotateChanged.
        bassBar.setProgress((int) (AudioSessionManager.getInstance().getBassStrength() * bassBar.getMax()));
        virtualBar.setProgress((int) (AudioSessionManager.getInstance().getVirtualizerStrength() * virtualBar.getMax()));
        volumeSeekBar.setProgress((int) (AudioFocusHelper.getInstance().getVolumeRatio() * volumeSeekBar.getMax()));
        reloadData();
        // Passes a locally built change event through onEqualizerChanged, the same handler the
        // event bus calls, so startup and later changes share one path for enabling the reverb and
        // bass controls.
        onEqualizerChanged(new EffectManager.EffectChangedEvent(false, false, false, true));
    }

    public void updateVolumeProgress() {
        // Re-reads the volume ratio after 100 ms on the main thread and maps it onto the seek bar
        // scale in the same way as onViewCreated.
        MainHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                volumeSeekBar.setProgress((int) (AudioFocusHelper.getInstance().getVolumeRatio() * volumeSeekBar.getMax()));
            }
        }, 100);
    }

    public void updateReverbText(int position) {
        // position indexes the equalizer_free_verb string array and must be below its length, or
        // the lookup throws.
        String[] verbs = getResources().getStringArray(R.array.equalizer_free_verb);
        reverbText.setText(verbs[position]);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.equalizer_reverb_layout) {
            if (reverbHelper != null) {
                reverbHelper.showReverbMenu();
            }
        } else if (id == R.id.equalizer_volume_boost) {
            // The view's selected state is the toggle's source of truth: it is flipped first, then
            // read for both the level check and the enable call.
            volumeBoostText.setSelected(!volumeBoostText.isSelected());
            // Turning the boost on raises a very low boost level to 30%
            if (volumeBoostText.isSelected() && (int) (AudioSessionManager.getInstance().getVolumeBoost() * 100) < 30) {
                // The check truncates, so a stored boost of 0.295 counts as 29 and is raised to
                // 0.3; the level is set before boost is enabled.
                AudioSessionManager.getInstance().setVolumeBoost(30 / 100.0f, true);
            }
            AudioSessionManager.getInstance().setVolumeBoostEnabled(volumeBoostText.isSelected(), true);
        }
    }

    /**
     * Called by the event bus and once from onViewCreated; only enable-state changes matter, and
     * the state is read from AudioSessionManager rather than from the event.
     */
    @Subscribe
    public void onEqualizerChanged(EffectManager.EffectChangedEvent effectChanged) {
        if (effectChanged.isEnableChanged()) {
            boolean enable = AudioSessionManager.getInstance().isEqualizerEnabled();
            ViewUtils.setEnabled(reverbLayout, enable);
            ViewUtils.setEnabled(bassParent, enable);
        }
    }

    @Override
    public boolean applyTheme(Theme theme,
                                  Object flag, View view) {
        // Each flag styles its view here, and for every flag the result of
        // EffectDrawables.applyStyle is still returned, so the shared styling runs after these
        // branches.
        if ("reverbParent".equals(flag)) {
            ViewUtils.setBackground(view, EffectDrawables.createRoundedDrawable(DensityUtils.dp2px(activity, 100),
                    DensityUtils.dp2px(activity, 2), 1303490993, 452984831, 654311423));
        } else if ("reverbText".equals(flag)) {
            if (view instanceof TextView) {
                Drawable rightArrow = androidx.appcompat.content.res.AppCompatResources.getDrawable(view.getContext(), R.drawable.vector_arrow_right);
                if (rightArrow != null) {
                    // Wrapping lets the arrow take the text's color state list, so it changes
                    // color along with the text.
                    Drawable arrow = DrawableCompat.wrap(rightArrow);
                    // setCompoundDrawables uses the drawable's own bounds, so they are set to its
                    // minimum size first; without bounds the arrow would draw nothing.
                    arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
                    DrawableCompat.setTintList(arrow,
                            ((TextView) view).getTextColors());
                    ((TextView) view).setCompoundDrawables(null, null, arrow, null);
                }
            }
        } else if ("effectText".equals(flag)) {
            ((TextView) view).setTextColor(ColorStateList.valueOf(-1));
        } else if ("rotateBar".equals(flag)) {
            if (view instanceof RotateStepBar) {
                RotateStepBar stepBar = (RotateStepBar) view;
                // Both tints use the current theme color, so the bars follow theme changes
                // whenever this flag is applied again.
                stepBar.setMainGraduationTintList(ColorUtils.createColorStateList(872415231, theme.getThemeColor(), -4013374));
                stepBar.setIndicatorOverlayTintList(ColorUtils.createTwoStateColors(theme.getThemeColor(), -4013374));
            }
        } else if ("volumeBoost".equals(flag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(-1);
            }
            float radius = DensityUtils.dp2px(activity, 100);
            Drawable unselect = DrawableUtils.createRoundRect(radius, 654311423);
            Drawable select = DrawableUtils.createRoundRect(radius, theme.getThemeColor());
            // The selector shows the theme color when the view is selected and a fixed color
            // otherwise, so the setSelected toggle in onClick also switches the background.
            StateListDrawable selector = new StateListDrawable();
            selector.addState(ColorUtils.STATE_SELECTED, select);
            selector.addState(ColorUtils.STATE_UNSELECTED, unselect);
            selector.setState(ColorUtils.STATE_NORMAL);
            ViewUtils.setBackground(view, selector);
        }

        return EffectDrawables.applyStyle(activity, theme, flag, view);
    }
}
