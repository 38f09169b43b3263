/*
 * Builds the header shown above the effect-group list and connects its controls to the audio
 * singletons. The constructor inflates the layout and wires three controls: a select box that
 * turns effects on or off, a volume seek bar tied to AudioFocusHelper, and a loudness boost
 * toggle. It then applies the theme. bind shows the preset carried by a ThemeChangedEvent, and
 * updateProgress copies the current volume back into the bar. The owner attaches the view returned
 * by getView.
 */
package com.prisario.music.activity.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityEffectGroup;
import com.prisario.music.model.player.module.AudioFocusHelper;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;
import com.lb.library.StatusBarUtils;

import app.audio.effects.AudioSessionManager;
import app.audio.effects.LoudnessController;
import app.audio.effects.VolumeUtils;
import app.lib.music.audio.effects.preset.EffectPreset;
import app.lib.music.audio.effects.preset.ThemeChangedEvent;

import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class EffectGroupHeader {
    private final View view;
    private SeekBar volumeSeek;
    private TextView nameText;
    private SelectBox selectBox;
    private final ActivityEffectGroup activity;

    public EffectGroupHeader(ActivityEffectGroup activity, RecyclerView recyclerView) {
        this.activity = activity;
        // Inflating with the list as parent but attach set to false gives the header the
        // RecyclerView's layout params without adding it to the list.
        view = activity.getLayoutInflater().inflate(R.layout.activity_effect_group_header,
                recyclerView, false);
        // Pads a spacer to the status bar height so the header content starts below the status
        // bar.
        StatusBarUtils.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        nameText = view.findViewById(R.id.effect_group_name);
        selectBox = view.findViewById(R.id.effect_group_select);
        selectBox.setOnSelectChangedListener(new SelectBox.OnSelectChangedListener() {
            @Override
            public void onSelectChanged(SelectBox selectBox, boolean byUser, boolean isSelected) {
                // Only changes that the SelectBox reports as made by the user are written to
                // AudioSessionManager.
                if (byUser) {
                    AudioSessionManager.getInstance().setEffectEnabled(isSelected, true);
                }
            }
        });
        volumeSeek = view.findViewById(R.id.effect_group_volume_seek);
        // The maximum is set before the progress, so the current volume is measured against the
        // real volume range.
        volumeSeek.setMax(AudioFocusHelper.getInstance().getMaxVolume());
        volumeSeek.setProgress(AudioFocusHelper.getInstance().getVolume());
        volumeSeek.setOnSeekBarChangeListener(new SeekBar.SeekBarListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the list from taking the drag as a scroll while the thumb moves; the stop
                // callback gives the touch back.
                recyclerView.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                recyclerView.requestDisallowInterceptTouchEvent(false);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the volume, so setting the progress from updateProgress
                // does not write it back.
                if (fromUser) {
                    AudioFocusHelper.getInstance().setVolume(progress);
                }
            }
        });
        View boostView = view.findViewById(R.id.effect_group_boost);
        // When loudness control is unsupported, the toggle is removed from the layout and gets no
        // listener.
        if (!LoudnessController.supported) {
            boostView.setVisibility(View.GONE);
        } else {
            boostView.setSelected(AudioSessionManager.getInstance().isVolumeBoostEnabled());
            boostView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view's selected flag is the toggle state: it is flipped first and then
                    // stored.
                    v.setSelected(!v.isSelected());
                    AudioSessionManager.getInstance().setVolumeBoostEnabled(v.isSelected(), true);
                    // Turning the boost on raises a too weak strength to a minimum
                    if (v.isSelected() && AudioSessionManager.getInstance().getVolumeBoost() < 0.3f) {
                        // For example, a stored strength of 0.1 becomes 0.3 when the boost is
                        // switched on. A strength of 0.3 or more is kept.
                        AudioSessionManager.getInstance().setVolumeBoost(0.3f, true);
                    }
                }
            });
        }
        ((TextView) view.findViewById(R.id.effect_group_tip_1)).append(" : ");
        ((TextView) view.findViewById(R.id.effect_group_tip_2)).append(" : ");
        // The theme is applied last, after all views are found and set up, with the activity
        // handling tags itself.
        ThemeManager.getInstance().applyTheme(view, activity);
    }

    public View getView() {
        return view;
    }

    public void bind(ThemeChangedEvent themeChangedEvent) {
        EffectPreset effect = themeChangedEvent.getPreset();
        // An id of -1 means no preset is chosen. The name then comes from a preset built from the
        // default values, and the name and box are shown unselected.
        if (effect.getId() == -1) {
            effect = EffectPreset.create(VolumeUtils.getDefault(), true);
            nameText.setText(effect.getName(activity));
            nameText.setSelected(false);
            selectBox.setSelected(false);
        } else {
            nameText.setText(effect.getName(activity));
            selectBox.setSelected(true);
            nameText.setSelected(true);
        }
    }

    public void updateProgress() {
        // While the user holds the bar, the polled volume is not applied, so it cannot fight the
        // drag.
        if (volumeSeek.isPressed()) {
            return;
        }
        volumeSeek.setProgress(AudioFocusHelper.getInstance().getVolume());
    }
}
