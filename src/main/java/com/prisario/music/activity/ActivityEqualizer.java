/*
 * Binds the equalizer screen's controls to the shared audio state held by AudioSessionManager and
 * AudioFocusHelper. Each knob, switch and seek bar reports to this activity through a listener
 * interface. The handler turns the control's progress into a fraction of its max and writes that
 * fraction to the matching setting. initView does the reverse: it reads the stored settings back
 * into the controls and then calls onEqualizerChanged, which the event bus also calls whenever the
 * effect state changes. A volume listener keeps the volume bar in step with outside volume changes
 * from initView until onDestroy.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.ui.EffectDrawables;
import com.prisario.music.entity.Effect;
import com.prisario.music.model.player.module.AudioFocusHelper;
import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.recycle.SmoothLinearLayoutManager;
import com.lb.library.ColorUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.Logger;
import com.lb.library.StatusBarUtils;
import com.lb.library.ViewUtils;
import com.lb.library.handler.TaskHandler;

import com.squareup.otto.Subscribe;
import app.adapter.EqualizerAdapter;
import app.menu.EffectMenu;
import app.audio.effects.AudioSessionManager;
import app.audio.effects.EffectManager;
import app.audio.effects.EffectManager.EffectChangedEvent;
import app.audio.effects.EffectSelectListener;
import app.audio.effects.EqualizerController;
import app.music.util.AdHelper;
import app.music.util.ToolbarUtils;
import app.core.skin.theme.Theme;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class ActivityEqualizer extends BaseActivity
    implements RotateStepBar.OnRotateChangedListener,
    SelectBox.OnSelectChangedListener,
    SeekBar.SeekBarListener,
    View.OnClickListener,
    AudioFocusHelper.VolumeListener {
  /**
   * Anchor view for the effect menu popup. Its enabled state follows the equalizer switch.
   */
  private View effectBackground;
  private SeekBar volumeSeekBar, volumeBoostSeekBar;
  private TextView reverbText;
  private NestedScrollView scrollView;
  private ImageView effectIcon;
  private TextView effectName;
  private RecyclerView recyclerView;
  /**
   * Created in initView and shared by every EffectMenu this screen opens. Clicks also use it to
   * save the current effect and to open the reverb menu.
   */
  private EffectSelectListener effectMenu;
  private EqualizerAdapter effectAdapter;
  private RotateStepBar bassRotate, virtualRotate, leftRotate, rightRotate;
  private SelectBox toggleSwitch, volumeBoostBox, balanceBox;
  private SmoothLinearLayoutManager layoutManager;

  /**
   * Stops the vertical scroll view and the horizontal band list from taking over a drag on a knob
   * or seek bar. Callers pass true when a touch begins and false when it ends, so the two calls
   * must come in pairs or scrolling stays blocked.
   */
  private void setTouchInterceptDisallowed(boolean disallowed) {
    scrollView.requestDisallowInterceptTouchEvent(disallowed);
    recyclerView.requestDisallowInterceptTouchEvent(disallowed);
  }

  /**
   * Enables or disables the band area, the bass area and the reverb row together. Driven by the
   * equalizer switch in onSelectChanged.
   */
  private void setSeekParentsEnabled(boolean enable) {
    ViewUtils.setEnabled(findViewById(R.id.equalizer_seek_parent), enable);
    ViewUtils.setEnabled(findViewById(R.id.equalizer_bass_parent), enable);
    ViewUtils.setEnabled(findViewById(R.id.equalizer_reverb_layout), enable);
  }

  /**
   * The two balance knobs and their labels are enabled or disabled as one group by balanceBox.
   */
  private void setBalanceEnabled(boolean isEnable) {
    leftRotate.setEnabled(isEnable);
    rightRotate.setEnabled(isEnable);
    findViewById(R.id.equalizer_left_text).setEnabled(isEnable);
    findViewById(R.id.equalizer_right_text).setEnabled(isEnable);
  }

  private void setVolumeBoostEnabled(boolean isEnable) {
    volumeBoostSeekBar.setEnabled(isEnable);
  }

  @Override
  public void onRotateChanged(final RotateStepBar rotateView, final int progress) {
    // Debounced so that fast rotation only applies the latest value
    TaskHandler.replaceDelayed(
        "EqualizerActivity-onRotateChange", new Runnable() {
          @Override
          public void run() {
            // The knob's position becomes a fraction, for example 30 of a max of 100 gives 0.3.
            // The knob is then matched by identity to choose the setting. Bass and virtualizer
            // strength are written with a second true argument, while the two gain setters take
            // only the value.
            float progressValue = progress / (float) rotateView.getMax();
            if (rotateView == bassRotate) {
              AudioSessionManager.getInstance().setBassStrength(progressValue, true);
            } else if (rotateView == virtualRotate) {
              AudioSessionManager.getInstance().setVirtualizerStrength(progressValue, true);
            } else if (rotateView == leftRotate) {
              AudioSessionManager.getInstance().setBassGain(progressValue);
            } else if (rotateView == rightRotate) {
              AudioSessionManager.getInstance().setMidGain(progressValue);
            }
          }
        }, 150);
  }

  @Override
  public void onSelectChanged(SelectBox selectBox, boolean initiate, boolean selected) {
    // The controls that depend on each box follow the selected value on every call. The audio
    // session is written only when initiate is true, so calls without initiate change the views
    // alone.
    if (toggleSwitch == selectBox) {
      setSeekParentsEnabled(selected);
      if (initiate) {
        AudioSessionManager.getInstance().setEqualizerEnabled(selected, true);
      }
    } else if (volumeBoostBox == selectBox) {
      setVolumeBoostEnabled(selected);
      if (initiate) {
        AudioSessionManager.getInstance().setVolumeBoostEnabled(selected, true);
      }
    } else if (balanceBox == selectBox) {
      setBalanceEnabled(selected);
      if (initiate) {
        AudioSessionManager.getInstance().setGainEnabled(selected, true);
      }
    }
  }

  /**
   * The index is used directly into the equalizer_free_verb string array. An index past the end
   * throws ArrayIndexOutOfBoundsException.
   */
  public void showReverb(int index) {
    String[] results = getResources().getStringArray(R.array.equalizer_free_verb);
    reverbText.setText(results[index]);
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    // Paired with onStopTrackingTouch, so that scrolling is blocked only while the bar is held.
    setTouchInterceptDisallowed(true);
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    setTouchInterceptDisallowed(false);
  }

  @Override
  public void onProgressChanged(SeekBar progressView, int progress, boolean isUser) {
    // Changes with isUser false are ignored, so only user drags write back to the audio state.
    if (isUser) {
      float progressValue = progress / (float) progressView.getMax();
      if (progressView == volumeSeekBar) {
        AudioFocusHelper.getInstance().setVolumeRatio(progressValue);
      } else if (progressView == volumeBoostSeekBar) {
        AudioSessionManager.getInstance().setVolumeBoost(progressValue, true);
      } else {
        // Any seek bar other than the two volume bars is taken to be a band slider from the
        // adapter. Its band index is read from the seek_bar_index tag, and a bar without that tag
        // would fail when the tag is unboxed. The fraction is converted to millibels before it is
        // written as that band's level.
        int index = (Integer) progressView.getTag(R.id.seek_bar_index);
        int mValue = EqualizerController.toMillibel(progressValue);
        AudioSessionManager.getInstance().getEffectManager().setBandLevel(index, mValue);
      }
    }
  }

  @Override
  public void onVolumeChanged() {
    // Skipped while the bar is pressed, so the echo of the user's own change does not move the
    // thumb under their finger. Otherwise the ratio is scaled to the bar's max, for example 0.5
    // with a max of 15 gives 7.
    if (!volumeSeekBar.isPressed()) {
      volumeSeekBar.setProgress((int) (AudioFocusHelper.getInstance().getVolumeRatio() * volumeSeekBar.getMax()));
    }
  }

  @Override
  protected void initView(View rootView, Bundle savedInstanceState) {

    // Sets up the toolbar and effect header, then the band list, then the knobs, volume, boost,
    // reverb and balance controls. Next it runs loadData and pushes the stored values into the
    // controls. It ends with a synthetic effect event so the screen is fully filled in before any
    // bus event arrives.
    StatusBarUtils.applyStatusBarHeight(findViewById(R.id.status_bar_space));

    Toolbar toolbar = rootView.findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.equalizer);
    toolbar.setNavigationIcon(R.drawable.vector_menu_back);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    ToolbarUtils.autoSizeTitle(toolbar);

    effectMenu = new EffectSelectListener(this);
    scrollView = findViewById(R.id.equalizer_scroll_view);
    effectBackground = findViewById(R.id.equalizer_effect_bg);
    effectIcon = findViewById(R.id.equalizer_effect_icon);
    effectIcon.setOnClickListener(this);
    effectName = findViewById(R.id.equalizer_effect_name);
    effectName.setOnClickListener(this);
    toggleSwitch = findViewById(R.id.equalizer_toggle_switch);
    toggleSwitch.setOnSelectChangedListener(this);

    recyclerView = rootView.findViewById(R.id.equalizer_recycler);
    effectAdapter = new EqualizerAdapter(this, getLayoutInflater());
    // One band row per band reported by EqualizerController. The rows start enabled only if the
    // equalizer currently is.
    effectAdapter.setItemCount(EqualizerController.getBandCount());
    effectAdapter.setSeekListener(this);
    effectAdapter.setEnabled(AudioSessionManager.getInstance().isEqualizerEnabled());
    layoutManager = new SmoothLinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(effectAdapter);
    layoutManager.attachToRecyclerView(recyclerView);

    bassRotate = findViewById(R.id.equalizer_bass_rotate);
    bassRotate.setOnRotateChangedListener(this);
    virtualRotate = findViewById(R.id.equalizer_virtual_rotate);
    virtualRotate.setOnRotateChangedListener(this);

    volumeSeekBar = findViewById(R.id.equalizer_volume_progress);
    // The bar's max is the device's maximum volume, so each step of progress is one volume step.
    volumeSeekBar.setMax(AudioFocusHelper.getInstance().getMaxVolume());
    volumeSeekBar.setOnSeekBarChangeListener(this);

    volumeBoostSeekBar = findViewById(R.id.equalizer_volume_boost_progress);
    volumeBoostSeekBar.setOnSeekBarChangeListener(this);
    volumeBoostBox = findViewById(R.id.equalizer_volume_boost_box);
    volumeBoostBox.setOnSelectChangedListener(this);

    reverbText = findViewById(R.id.equalizer_reverb);
    findViewById(R.id.equalizer_reverb_layout).setOnClickListener(this);

    balanceBox = findViewById(R.id.equalizer_balance_box);
    balanceBox.setOnSelectChangedListener(this);
    leftRotate = findViewById(R.id.equalizer_left_rotate);
    // Both balance knobs get their progress before their listener is attached. Restoring them
    // therefore does not schedule a debounced write.
    leftRotate.setProgress((int) (AudioSessionManager.getInstance().getBassGain() * leftRotate.getMax()));
    leftRotate.setOnRotateChangedListener(this);
    rightRotate = findViewById(R.id.equalizer_right_rotate);
    rightRotate.setProgress((int) (AudioSessionManager.getInstance().getMidGain() * rightRotate.getMax()));
    rightRotate.setOnRotateChangedListener(this);

    loadData();
    // Each stored fraction is multiplied by the control's max and truncated by the int cast, for
    // example 0.57 on a max of 100 gives 57.
    volumeSeekBar.setProgress((int) (AudioFocusHelper.getInstance().getVolumeRatio() * volumeSeekBar.getMax()));
    bassRotate.setProgress((int) (AudioSessionManager.getInstance().getBassStrength() * bassRotate.getMax()));
    volumeBoostSeekBar.setProgress((int) (AudioSessionManager.getInstance().getVolumeBoost() * volumeBoostSeekBar.getMax()));
    virtualRotate.setProgress((int) (AudioSessionManager.getInstance().getVirtualizerStrength() * virtualRotate.getMax()));
    bassRotate.setOnRotateChangedListener(this);
    virtualRotate.setOnRotateChangedListener(this);
    volumeBoostBox.setSelected(AudioSessionManager.getInstance().isVolumeBoostEnabled());
    balanceBox.setSelected(AudioSessionManager.getInstance().isGainEnabled());
    showReverb(AudioSessionManager.getInstance().getReverbIndex());
    // Runs the same refresh a bus event would, built locally so the enable states, effect name,
    // icon and band animation are set up before any real event is delivered.
    onEqualizerChanged(new EffectChangedEvent(true, true, false, true));

    // Registered only after every view it touches exists, and undone in onDestroy. BaseActivity
    // registers the screen with the event bus after initView.
    AudioFocusHelper.getInstance().addVolumeListener(this);

    // The interstitial is shown only on a fresh start, not when the activity is rebuilt from saved
    // state.
    if (savedInstanceState == null) {
      AdHelper.showFeatureInterstitial(this, false);
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_equalizer;
  }

  @Override
  public void onClick(View v) {
    int vId = v.getId();
    if (vId == R.id.equalizer_effect_icon) {
      // The icon is selected only when the current effect's id is 1 (set in onEqualizerChanged).
      // Clicking it then saves the effect instead of opening the effect menu.
      if (effectIcon.isSelected()) {
        effectMenu.saveEffect();
      } else {
        new EffectMenu(this, effectMenu).show(effectBackground);
      }
    } else if (vId == R.id.equalizer_effect_name) {
      new EffectMenu(this, effectMenu).show(effectBackground);
    } else if (vId == R.id.equalizer_reverb_layout) {
      effectMenu.showReverbMenu();
    }
  }

  @Override
  protected void onDestroy() {
    // Removed before super.onDestroy so the singleton no longer calls back into this finished
    // screen. This balances the add in initView.
    AudioFocusHelper.getInstance().removeVolumeListener(this);
    super.onDestroy();
  }

  @Subscribe
  public void onEqualizerChanged(EffectChangedEvent event) {
    if (Logger.DEBUG) {
      Log.e("ActivityEqualizer", "onEqualizerChanged:" + event.toString());
    }
    EffectManager effectManager = AudioSessionManager.getInstance().getEffectManager();
    // The event's flags are independent, and each one refreshes only its own part of the screen:
    // enable state, effect name and icon, or band values.
    if (event.isEnableChanged()) {
      boolean enabled = AudioSessionManager.getInstance().isEqualizerEnabled();
      effectAdapter.setEnabled(enabled);
      effectBackground.setEnabled(enabled);
      effectIcon.setEnabled(enabled);
      effectName.setEnabled(enabled);
      toggleSwitch.setSelected(enabled);
      ViewUtils.setEnabled(findViewById(R.id.equalizer_seek_indicator), enabled);
      ViewUtils.setEnabled(findViewById(R.id.equalizer_bass_parent), enabled);
      ViewUtils.setEnabled(findViewById(R.id.equalizer_reverb_layout), enabled);
    }
    if (event.isNameChanged()) {
      Effect effect = effectManager.getCurrentEffect();
      effectName.setText(effect.getName());
      // An effect with id 1 gets the save icon and the selected state, which onClick uses to save.
      // Any other id gets its own icon from EffectMenu and is deselected.
      if (effect.getId() != 1) {
        effectIcon.setSelected(false);
        effectIcon.setImageResource(EffectMenu.getEffectIcon(effect));
      } else {
        effectIcon.setSelected(true);
        effectIcon.setImageResource(R.drawable.vector_equalizer_save);
      }
      EffectDrawables.styleSpinnerIcon(effectIcon);
    }
    // Band value changes restart the adapter's animation so the sliders move to the new levels.
    if (event.isValueChanged() && effectAdapter != null) {
      effectAdapter.resetAnimation();
    }
  }

  @Override
  public boolean applyTheme(Theme theme, Object controller, View view) {
    // Two custom controller keys are handled here first: a pressed-state background for the reverb
    // row and two-state colours for its text and icons. Every call, including those two keys, then
    // goes on to EffectDrawables.applyStyle, whose result is returned.
    if ("reverbBackground".equals(controller)) {
      ViewUtils.setBackground(view, DrawableUtils.createPressedDrawable(452984831, 654311423));
    } else if ("reverbChild".equals(controller)) {
      if (view instanceof TextView) {
        ((TextView) view).setTextColor(ColorUtils.createTwoStateColors(-1, -4013374));
      } else if (view instanceof ImageView) {
        ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createTwoStateColors(-1, -4013374));
      }
    }
    return EffectDrawables.applyStyle(this, theme, controller, view);
  }

  @Override
  public void onRotateTouchChanged(RotateStepBar rotateView, boolean isBegin) {
    // A knob touch blocks the parents' scrolling while it lasts, in the same way as a seek bar
    // touch.
    setTouchInterceptDisallowed(isBegin);
  }
}
