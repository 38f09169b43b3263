/*
 * Shows and edits the shared equalizer state: five band seek bars, a preset picker, a reverb menu,
 * bass and virtualizer dials, volume and volume-boost bars, and left/right balance dials. initView
 * reads every current value from EqualizerManager and PlayerEngine into the views and registers
 * this activity as the listener on each control. User changes flow back into those singletons
 * through onProgressChanged, onRotateChanged and onSelectChanged. The popup and menu callbacks
 * applyEffect, showEffectType and showReverb only update views. applyTheme tints toggles, seek
 * bars and dials according to each view's tag.
 */
package com.prisario.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;

import com.prisario.mediaplayer.equalizer.Effect;
import com.prisario.mediaplayer.equalizer.EqualizerHelper;
import com.prisario.mediaplayer.equalizer.EqualizerManager;
import com.prisario.mediaplayer.equalizer.ReverbMenu;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.PlayerEngine;
import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SeekBar;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.prisario.video.view.EqualizerToggleButton;
import com.prisario.music.view.SelectBox;
import com.lb.library.ColorUtils;
import com.lb.library.DensityUtils;
import com.lb.library.StatusBarUtils;
import com.lb.library.ViewUtils;

import com.squareup.otto.Subscribe;
import app.core.video.event.player.VolumeLevel;
import app.music.util.AdHelper;
import app.core.skin.theme.Theme;
import app.equalizer.popup.EqualizerPopup;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One object listens to every control, so each callback tells its sources apart by comparing the
 * sender with the stored view fields.
 */
public class VideoActivityEqualizer extends VideoBaseActivity implements EqualizerPopup.OnEffectSelectListener,
        ReverbMenu.Listener, View.OnClickListener, SelectBox.OnSelectChangedListener, SeekBar.SeekBarListener, RotateStepBar.OnRotateChangedListener {

    private EqualizerToggleButton equalizerToggle;
    private View typeLayout;
    private ImageView typeImage;
    private List<SeekBar> seekBars;
    private TextView typeText;
    private EqualizerPopup effectMenu;
    private ReverbMenu reverbMenu;
    private NestedScrollView scrollView;
    private TextView reverbText;
    private RotateStepBar bassRotate;
    private RotateStepBar virtualRotate;
    private SeekBar volumeSeek;
    private SeekBar volumeBoostSeek;
    private EqualizerToggleButton volumeBoostToggle;
    private View leftText;
    private View rightText;
    private RotateStepBar leftRotate;
    private RotateStepBar rightRotate;
    private EqualizerToggleButton balanceToggle;

    /**
     * One flag per band bar, all set to true in initView, so the first applyEffect animates each
     * bar and later updates jump straight to the new value. Its size must match the five bars
     * built in initView, because applyEffect indexes it by bar position.
     */
    private final boolean[] pendingAnimation = new boolean[5];

    /**
     * Called while a bar is dragged, so the enclosing scroll view does not take over vertical
     * drags. scrollView is only assigned in initView.
     */
    private void disallowScrollIntercept(boolean disallowIntercept) {
        this.scrollView.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    /**
     * initView reads these two extras and toggles playback only when both are true.
     */
    public static void launch(Activity activity, boolean isVideo, boolean playing) {
        Intent intent = new Intent(activity, VideoActivityEqualizer.class);
        intent.putExtra("player_state", playing);
        intent.putExtra("video_player", isVideo);
        activity.startActivity(intent);
    }

    /**
     * Hides the preset row and the band container together; the container is looked up on each
     * call rather than cached.
     */
    private void setSeekBarsVisible(boolean visible) {
        ViewUtils.setVisible(typeLayout, visible);

        ViewGroup equalizerSeekParent = getContentView().findViewById(R.id.equalizer_seek_parent);
        ViewUtils.setVisible(equalizerSeekParent, visible);
    }

    private void setBalanceEnabled(boolean enabled) {
        leftRotate.setEnabled(enabled);
        rightRotate.setEnabled(enabled);
        leftText.setEnabled(enabled);
        rightText.setEnabled(enabled);
    }

    private void setVolumeBoostEnabled(boolean enabled) {
        this.volumeBoostSeek.setEnabled(enabled);
    }

    /**
     * Builds a two-layer progress drawable. The first argument fills the layer registered as
     * background, and the second fills the progress layer while enabled. Pressed is added before
     * enabled because StateListDrawable takes the first matching state, so a pressed bar shows the
     * fixed pressed colour.
     */
    public Drawable createSeekBarDrawable(int progressColor, int normalColor, int radius) {
        GradientDrawable dDrawable = new GradientDrawable();
        dDrawable.setColor(progressColor);
        dDrawable.setCornerRadius(radius);
        GradientDrawable d1 = new GradientDrawable();
        d1.setCornerRadius(radius);
        d1.setColor(normalColor);
        GradientDrawable d2 = new GradientDrawable();
        d2.setCornerRadius(radius);
        d2.setColor(0xff808080);
        StateListDrawable selector = new StateListDrawable();
        selector.addState(ColorUtils.STATE_PRESSED, d2);
        selector.addState(ColorUtils.STATE_ENABLED, d1);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{dDrawable, selector});
        // The ids let the seek bar find which layer to draw as track and which to clip as
        // progress.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);
        return layerDrawable;
    }

    @Override
    public void onRotateChanged(RotateStepBar rotateStepBar, int progress) {
        // Normalises the dial position to 0..1; for example, progress 30 on a max of 100 sends
        // 0.3. Bass and virtualizer setters take an extra true argument, while the balance setters
        // take only the value.
        float value = (float) progress / rotateStepBar.getMax();
        if (rotateStepBar == bassRotate) {
            EqualizerManager.getInstance().setBass(value, true);
        } else if (rotateStepBar == virtualRotate) {
            EqualizerManager.getInstance().setVirtualizer(value, true);
        } else if (rotateStepBar == leftRotate) {
            EqualizerManager.getInstance().setLeftBalance(value);
        } else if (rotateStepBar == rightRotate) {
            EqualizerManager.getInstance().setRightBalance(value);
        }
    }

    public void syncReverb() {
        // Does nothing until initView has created reverbMenu.
        if (reverbMenu != null) {
            showReverb(EqualizerManager.getInstance().getReverbPreset());
        }
    }

    @Override
    public void applyEffect(Effect effect) {
        for (int i = 0; i < seekBars.size(); i++) {
            SeekBar seekBar = seekBars.get(i);
            // band level -1500..1500 mapped onto 0..max
            int progress = (int) (((0.5f * effect.getBand(i) / 1500) + 0.5f) * seekBar.getMax());
            if (pendingAnimation[i]) {
                seekBar.setProgress(progress, true);
                pendingAnimation[i] = false;
            } else {
                seekBar.setProgress(progress);
            }
        }
    }

    @Override
    public void showReverb(int reverb) {
        // The preset number is used directly as an index, so it must lie within the string array.
        String[] reverbs = getResources().getStringArray(R.array.video_equize_reverb);
        reverbText.setText(reverbs[reverb]);
    }

    @Override
    protected void initView(View root, Bundle savedState) {
        StatusBarUtils.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        // Set before applyEffect below, so that the first filling of the bars animates.
        Arrays.fill(pendingAnimation, true);
        // The defaults are true and false, so a launch without extras never toggles playback.
        boolean videoPlayerState = getIntent().getBooleanExtra("player_state", true);
        boolean videoPlayer = getIntent().getBooleanExtra("video_player", false);
        if (videoPlayerState && videoPlayer) {
            AudioController.getInstance().togglePlayPause();
        }
        findViewById(R.id.equalizer_back).setOnClickListener(this);
        equalizerToggle = root.findViewById(R.id.equalizer_toggle);
        equalizerToggle.setOnSelectChangedListener(this);
        typeLayout = root.findViewById(R.id.equalizer_type_layout);
        typeImage = root.findViewById(R.id.equalizer_type_image);
        typeText = root.findViewById(R.id.equalizer_type_text);
        typeLayout.setOnClickListener(this);
        typeImage.setOnClickListener(this);
        ViewGroup seekParent = root.findViewById(R.id.equalizer_seek_parent);
        seekBars = new ArrayList<>();
        // Band rows sit at the odd children 1, 3, 5, 7 and 9 of the container. The tag stores the
        // band index that onProgressChanged reads back.
        for (int i = 0; i < 5; i++) {
            View view = seekParent.getChildAt(i * 2 + 1);
            SeekBar seekBar = view.findViewById(R.id.equalizer_item_seek);
            seekBar.setDescriptionRange(-15, 15);
            seekBar.setOnSeekBarChangeListener(this);
            seekBar.setTag(R.id.selected_view, i);
            seekBars.add(seekBar);
            TextView textView = view.findViewById(R.id.equalizer_item_text);
            textView.setText(EqualizerHelper.formatFrequency(i));
        }
        Effect effect = EqualizerManager.getInstance().getCurrentEffect();
        showEffectType(effect.getName(), effect.getPresetId());
        applyEffect(effect);
        // onSelectChanged writes to the manager only when byUser is true, so this call is meant to
        // update the views.
        equalizerToggle.setSelected(EqualizerManager.getInstance().isEnabled());
        effectMenu = new EqualizerPopup(this);
        effectMenu.setListener(this);
        reverbMenu = new ReverbMenu(this);
        reverbMenu.setListener(this);
        scrollView = root.findViewById(R.id.equalizer_scroll_view);
        reverbText = root.findViewById(R.id.equalizer_reverb);
        root.findViewById(R.id.equalizer_reverb_layout).setOnClickListener(this);
        // Must run after reverbText is assigned on the line above, because showReverb writes into
        // it.
        syncReverb();
        bassRotate = root.findViewById(R.id.equalizer_bass_rotate);
        virtualRotate = root.findViewById(R.id.equalizer_virtual_rotate);
        bassRotate.setOnRotateChangedListener(this);
        virtualRotate.setOnRotateChangedListener(this);
        volumeSeek = root.findViewById(R.id.equalizer_volume_progress);
        // With the max taken from the engine, onProgressChanged divides by it and passes setVolume
        // a fraction of the engine's maximum volume.
        volumeSeek.setMax(PlayerEngine.getInstance().getMaxVolume());
        volumeBoostSeek = root.findViewById(R.id.equalizer_volume_boost_progress);
        volumeBoostToggle = root.findViewById(R.id.equalizer_volume_boost_box);
        volumeSeek.setOnSeekBarChangeListener(this);
        volumeBoostSeek.setOnSeekBarChangeListener(this);
        volumeBoostToggle.setOnSelectChangedListener(this);
        leftText = root.findViewById(R.id.equalizer_left_text);
        rightText = root.findViewById(R.id.equalizer_right_text);
        leftRotate = root.findViewById(R.id.equalizer_left_rotate);
        rightRotate = root.findViewById(R.id.equalizer_right_rotate);
        balanceToggle = root.findViewById(R.id.equalizer_balance_box);
        leftRotate.setOnRotateChangedListener(this);
        rightRotate.setOnRotateChangedListener(this);
        balanceToggle.setOnSelectChangedListener(this);
        // Stored strengths are fractions from 0 to 1, scaled by each dial's max; this is the
        // inverse of onRotateChanged. For example, 0.4 with a max of 10 gives step 4.
        bassRotate.setProgress((int) (EqualizerManager.getInstance().getBassStrength() * bassRotate.getMax()));
        virtualRotate.setProgress((int) (EqualizerManager.getInstance().getVirtualizerStrength() * virtualRotate.getMax()));
        // Reuses the bus handler to show the current volume level.
        onVolumeProgressChanged(VolumeLevel.create(PlayerEngine.getInstance().getVolume()));
        volumeBoostSeek.setProgress((int) (EqualizerManager.getInstance().getVolumeBoost() * volumeBoostSeek.getMax()));
        leftRotate.setProgress((int) (EqualizerManager.getInstance().getLeftBalance() * leftRotate.getMax()));
        rightRotate.setProgress((int) (EqualizerManager.getInstance().getRightBalance() * rightRotate.getMax()));
        volumeBoostToggle.setSelected(EqualizerManager.getInstance().isVolumeBoostEnabled());
        balanceToggle.setSelected(EqualizerManager.getInstance().isBalanceEnabled());
        // savedState is null only on a fresh start, so a recreated activity, for example after
        // rotation, does not show the interstitial again.
        if (savedState == null) {
            AdHelper.showFeatureInterstitial(this, false);
        }
    }

    @Override
    public void showEffectType(String name, int presetId) {
        typeText.setText(name);
        int resId;
        // Ids below 2, including the -1 sent after a manual band edit, show the save icon and
        // select the image, which makes a tap on it reset instead of opening the popup. Higher ids
        // index effectIcons at presetId - 2: with 10 icons, id 2 maps to index 0, id 11 to index
        // 9, and id 12 and above use the generic icon.
        if (presetId < 2) {
            resId = R.drawable.vector_equalizer_save;
            typeImage.setSelected(true);
        } else {
            typeImage.setSelected(false);
            resId = presetId > EqualizerPopup.effectIcons.length + 1 ? R.drawable.video_vector_effect_defined : EqualizerPopup.effectIcons[presetId - 2];
        }
        typeImage.setImageResource(resId);
    }

    @Override
    public void onEffectClick(EqualizerPopup popup, Effect effect) {
        showEffectType(effect.getName(), effect.getPresetId());
        applyEffect(effect);
    }

    @Override
    public void onEffectLongClick(EqualizerPopup popup, Effect effect, boolean add) {
        reverbMenu.editEffect(effect, add);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_equalizer;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.equalizer_back:
                onBackPressed();
                break;
            // When the image is not selected, this case falls through to the next one and opens
            // the preset popup, just as a tap on the row does.
            case R.id.equalizer_type_image:
                if (typeImage.isSelected()) {
                    reverbMenu.reset();
                    break;
                }
            case R.id.equalizer_type_layout:
                effectMenu.showBelow(typeLayout);
                break;
            case R.id.equalizer_reverb_layout:
                reverbMenu.show();
                break;
        }
    }

    /**
     * Receives volume events from the bus and is also called directly by initView.
     */
    @Subscribe
    public void onVolumeProgressChanged(VolumeLevel event) {
        volumeSeek.setProgress(event.getLevel());
    }

    @Override
    public void onSelectChanged(SelectBox selectBox, boolean byUser, boolean selected) {
        if (volumeBoostToggle == selectBox) {
            setVolumeBoostEnabled(selected);
            if (byUser) {
                EqualizerManager.getInstance().setVolumeBoostEnabled(selected, true);
            }
        } else if (balanceToggle == selectBox) {
            setBalanceEnabled(selected);
            if (byUser) {
                EqualizerManager.getInstance().setBalanceEnabled(selected, true);
            }
        } else {
            setSeekBarsVisible(selected);
            if (byUser) {
                EqualizerManager.getInstance().setEnabled(selected, true);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBarVolume) {
        // Paired with onStopTrackingTouch, so the scroll lock lasts exactly as long as the touch.
        disallowScrollIntercept(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBarVolume) {
        disallowScrollIntercept(false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ignoring non-user changes keeps applyEffect, initView and volume events from writing
        // their own values back.
        if (fromUser) {
            float value = (float) progress / seekBar.getMax();
            if (seekBar == volumeSeek) {
                PlayerEngine.getInstance().setVolume(value);
            } else if (seekBar == volumeBoostSeek) {
                EqualizerManager.getInstance().setVolumeBoost(value, true);
            } else {
                // The band index comes from the tag set in initView; for example, a bar at 60 of
                // 100 sends 0.6 for that band.
                int i = (Integer) seekBar.getTag(R.id.selected_view);
                EqualizerManager.getInstance().setBandLevel(i, value);
                // Passing -1 marks the curve as hand-edited, which shows the selected save icon.
                showEffectType(EqualizerManager.getInstance().getCurrentEffect().getName(), -1);
            }
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View v) {
        // Tags are matched in order. Only the rotate-bar tag returns true here; the other handled
        // tags still reach super.
        if ("equalizerToggleButton".equals(tag)) {
            ((EqualizerToggleButton) v).setSelectColor(theme.getThemeColor());
        } else if ("equalizerSeekBar".equals(tag)) {
            // A 4 dp corner radius is used for both layers of the progress drawable.
            int dp4 = DensityUtils.dp2px(this, 4.0f);
            ((SeekBar) v).setThumbOverlayColor(ColorUtils.createTwoStateColors(theme.getThemeColor(), 0xff4d4d4d));
            ((SeekBar) v).setProgressDrawable(createSeekBarDrawable(0x61686868, theme.getThemeColor(), dp4));
        } else if ("equalizerSeekBar1".equals(tag)) {
            int dp4 = DensityUtils.dp2px(this, 4.0f);
            ((SeekBar) v).setThumbOverlayColor(ColorUtils.createTwoStateColors(theme.getThemeColor(), theme.getThemeColor()));
            ((SeekBar) v).setProgressDrawable(createSeekBarDrawable(0x61686868, theme.getThemeColor(), dp4));
        } else if ("equalizerSaveImage".equals(tag)) {
            // The save tag can sit on an image or a text view, so the same three-state colours are
            // applied as a tint or as a text colour.
            if (v instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) v), ColorUtils.createColorStateList(0xffffffff, theme.getThemeColor(), 0xff808080));
            } else if (v instanceof TextView) {
                ((TextView) v).setTextColor(ColorUtils.createColorStateList(0xffffffff, theme.getThemeColor(), 0xff808080));
            }
        }
        if ("equalizerRotateStepBar".equals(tag)) {
            ((RotateStepBar) v).setMainGraduationTintList(ColorUtils.createColorStateList(0x61686868, theme.getThemeColor(), 0xff808080));
            ((RotateStepBar) v).setIndicatorOverlayTintList(ColorUtils.createTwoStateColors(theme.getThemeColor(), 0xff808080));
            return true;
        }
        return super.applyTheme(theme, tag, v);
    }

    @Override
    public void onRotateTouchChanged(RotateStepBar rotateStepBar, boolean selected) {
        // Applies the same scroll lock as the seek bars while a dial is touched.
        scrollView.requestDisallowInterceptTouchEvent(selected);
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // Runs after super so that this status bar setting is the last one applied.
        StatusBarUtils.setLightStatusBar(this, false);
    }

}
