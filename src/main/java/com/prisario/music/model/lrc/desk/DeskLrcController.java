/*
 * Shows the floating desktop-lyrics window and keeps it in step with playback. show() builds the
 * overlay once through createView, registers with AudioController, pulls the current mode, track,
 * position and play state, restores lock, colours and size from MusicPreferences, then adds the
 * view to the WindowManager; hide() drops the listener and removes the window again. While it is
 * shown, AudioController callbacks update the LyricView and buttons, and DeskLrcLinearLayout
 * callbacks move the window and toggle the controls. The controller is itself a Runnable posted on
 * the layout, which hides the controls five seconds after a touch ends. Colour, transparency and
 * font size changes reach the LyricView at once and are written back to MusicPreferences, and
 * PresetColorPanel shares the two colour sliders.
 */
package com.prisario.music.model.lrc.desk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.prisario.music.activity.base.MusicEventListener;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.SeekBar2;
import com.lb.library.AppHolder;
import com.lb.library.DensityUtils;
import com.lb.library.DeviceUtils;
import com.lb.library.Logger;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;

import app.music.util.MusicPreferences;
import app.music.util.MusicUtils;

import app.player.mode.PlayModes;

import app.core.skin.theme.Theme;
import com.prisario.music.model.lrc.LrcManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class DeskLrcController implements MusicEventListener,
        View.OnClickListener, Runnable, SeekBar2.SeekBarChangeListener, DeskLrcLinearLayout.OnTouchAndClickListener, DeskLrcLinearLayout.OnActionListener {
    /**
     * Root of the overlay. It stays null until createView assigns it, and it counts as showing
     * while it has a parent (see isShowing).
     */
    private DeskLrcLinearLayout lrcLayout;

    private LyricView lyricView;
    private SeekBar2 currentColorSeekBar;
    private SeekBar2 normalColorSeekBar;
    private SeekBar2 alphaSeekBar;
    private ViewFlipper flipper;
    private ImageView modeButton;
    private ImageView playPauseButton;
    private ImageView favoriteButton;
    private WindowManager windowManager;
    /**
     * Window parameters reused for addView and every updateViewLayout. The y field holds the
     * vertical offset from the top of the screen, and the flags field also carries the lock state.
     */
    private WindowManager.LayoutParams layoutParams;

    /**
     * Largest allowed window y: screen height minus overlay height, so the overlay cannot be
     * dragged past the bottom edge. updateMaxY recomputes it whenever the overlay's height can
     * change.
     */
    private int maxY;
    private View settingLayout;
    private PresetColorPanel presetPanel;
    private TextView presetColorTab;
    private TextView customColorTab;
    private ImageView fontZoomIn;
    private ImageView fontZoomOut;

    /**
     * Font size bounds and step used by changeFontSize: sizes move by 2 between 14 and 24.
     */
    private static int maxFontSize = 24;
    private static int minFontSize = 14;
    private static int fontStep = 2;

    /**
     * Gradient stops for the two colour sliders. A slider position p out of 100 picks the colour
     * at p/100 along the array through LrcColorUtils.getColor, and PresetColorPanel uses the same
     * arrays, so preset colours line up with slider positions.
     */
    public static final int[] normalColors = new int[]{-1, -11170817, -572604, -3053, -14745794, -16193834};
    public static final int[] currentColors = new int[]{-11170817, -572604, -3053, -14745794, -16193834};

    @SuppressLint("ClickableViewAccessibility")
    private void createView(Context context) {
        // Built only once; later show() calls reuse the same views and window parameters.
        if (lrcLayout == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            layoutParams = new WindowManager.LayoutParams();
            // From Android 8.0 on, overlays must use TYPE_APPLICATION_OVERLAY; older releases use
            // TYPE_PHONE.
            layoutParams.type = DeviceUtils.isOreoOrLater() ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            layoutParams.format = PixelFormat.RGBA_8888;
            // Not focusable, so keys and the back button go to whatever is below. Not touch modal,
            // so touches outside the overlay reach other windows.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.horizontalMargin = DensityUtils.dp2px(context, 10.0f);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Top-left gravity makes layoutParams.y a plain offset from the top of the screen,
            // which moveVertically clamps and the preferences store.
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.x = 0;

            // Inflating through a themed wrapper lets the layout resolve the app's theme
            // attributes whatever context the caller passes in.
            context = new ContextThemeWrapper(context, R.style.AppTheme);
            lrcLayout = (DeskLrcLinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_desk_lrc, null);

            lyricView = lrcLayout.findViewById(R.id.desk_lrc_view);
            modeButton = lrcLayout.findViewById(R.id.desk_lrc_mode);
            favoriteButton = lrcLayout.findViewById(R.id.desk_lrc_favorite);
            playPauseButton = lrcLayout.findViewById(R.id.desk_lrc_play_pause);

            settingLayout = lrcLayout.findViewById(R.id.setting_layout);
            flipper = lrcLayout.findViewById(R.id.viewFlipper);
            customColorTab = lrcLayout.findViewById(R.id.desk_lrc_custom_color);
            presetColorTab = lrcLayout.findViewById(R.id.desk_lrc_preset_color);
            currentColorSeekBar = lrcLayout.findViewById(R.id.desk_lrc_current_color_seekBar);
            normalColorSeekBar = lrcLayout.findViewById(R.id.desk_lrc_normal_color_seekBar);

            presetPanel = new PresetColorPanel(context,
                    lrcLayout.findViewById(R.id.recyclerview),
                    lyricView, currentColorSeekBar, normalColorSeekBar);

            alphaSeekBar = lrcLayout.findViewById(R.id.desk_lrc_alpha_seekBar);
            fontZoomOut = lrcLayout.findViewById(R.id.desk_lrc_font_zoom_out);
            fontZoomIn = lrcLayout.findViewById(R.id.desk_lrc_font_zoom_in);

            // 按钮点击事件和SeekBar的拖动事件
            lrcLayout.findViewById(R.id.desk_lrc_previous).setOnClickListener(this);
            lrcLayout.findViewById(R.id.desk_lrc_next).setOnClickListener(this);
            lrcLayout.findViewById(R.id.desk_lrc_local).setOnClickListener(this);
            lrcLayout.findViewById(R.id.desk_lrc_cancel).setOnClickListener(this);
            lrcLayout.findViewById(R.id.desk_lrc_lock).setOnClickListener(this);
            lrcLayout.findViewById(R.id.desk_lrc_setting).setOnClickListener(this);

            playPauseButton.setOnClickListener(this);
            favoriteButton.setOnClickListener(this);
            modeButton.setOnClickListener(this);
            presetColorTab.setOnClickListener(this);
            customColorTab.setOnClickListener(this);
            fontZoomOut.setOnClickListener(this);
            fontZoomIn.setOnClickListener(this);

            currentColorSeekBar.setOnSeekBarChangeListener(this);
            normalColorSeekBar.setOnSeekBarChangeListener(this);
            alphaSeekBar.setOnSeekBarChangeListener(this);

            currentColorSeekBar.setMax(100);
            normalColorSeekBar.setMax(100);
            // The alpha slider's range of 0 to 60 maps to alpha 0.4 to 1.0 through (progress + 40)
            // / 100, so the lyrics can never be made fully transparent.
            alphaSeekBar.setMax(60);
            currentColorSeekBar.setProgressDrawable(LrcColorUtils.createProgressDrawable(currentColors));
            normalColorSeekBar.setProgressDrawable(LrcColorUtils.createProgressDrawable(normalColors));

            //移动
            if (lrcLayout.getMeasuredHeight() == 0) {
                // The view is not attached yet, so it is measured unconstrained to get a height
                // for the first maxY.
                lrcLayout.measure(0, 0);
            }
            maxY = ScreenUtils.getScreenHeight(context) - lrcLayout.getMeasuredHeight();
            // Restores the saved position, defaulting to the middle of the usable range.
            int y = MusicPreferences.getInstance().getDeskLrcPosition(maxY / 2);
            layoutParams.y = y;
            moveVertically(0, false);

            // The outer layout reports press and release for the auto-hide timer; the inner layout
            // reports taps and drags.
            lrcLayout.setOnActionListener(this);
            DeskLrcLinearLayout innerLayout = lrcLayout.findViewById(R.id.desk_lrc_parent_layout);
            innerLayout.setOnTouchAndClickListener(this);
        }
    }

    /**
     * Shifts the window by newY pixels and clamps the result into 0..maxY. For example, with maxY
     * 1500, y 1480 and newY 50, the window stops at 1500. Does nothing while the overlay is not
     * attached.
     */
    private void moveVertically(float newY, boolean saveToSp) {
        if (isShowing()) {
            layoutParams.y = (int) Math.max(0, Math.min(maxY, layoutParams.y + newY));
            windowManager.updateViewLayout(lrcLayout, layoutParams);
            if (saveToSp) {
                MusicPreferences.getInstance().setDeskLrcPosition(layoutParams.y);
            }
        }
    }

    /**
     * Switches the colour tabs: flipper child 0 is the preset list and child 1 the custom sliders.
     * Only with applyColor does it also recolour the lyrics, from the stored preset or the two
     * stored slider positions. show() passes true, while tab clicks pass false, so just viewing a
     * tab changes no colours.
     */
    private void selectTab(boolean preset, boolean applyColor) {
        presetColorTab.setSelected(preset);
        customColorTab.setSelected(!preset);
        flipper.setDisplayedChild(preset ? 0 : 1);

        if (applyColor) {
            if (preset) {
                presetPanel.restoreSelection();
            } else {
                int progress = MusicPreferences.getInstance().getDeskLrcCustomCurrentColorPosition();
                currentColorSeekBar.setProgress(progress);
                // Progress 0..100 becomes a fraction along the gradient; for example, 50 picks the
                // colour halfway along currentColors.
                int color = LrcColorUtils.getColor(currentColors, progress / 100f);
                currentColorSeekBar.setThumbOverLayColor(color);
                lyricView.setCurrentTextColor(color);

                progress = MusicPreferences.getInstance().getDeskLrcCustomNormalColorPosition();
                normalColorSeekBar.setProgress(progress);
                color = LrcColorUtils.getColor(normalColors, progress / 100f);
                normalColorSeekBar.setThumbOverLayColor(color);
                lyricView.setNormalTextColor(color);

            }
        }
    }

    /**
     * Moves the stored size one step and clamps it. 22 grows to 24, while 24 would become 26, is
     * clamped back to 24, equals the current size and so writes nothing.
     */
    private void changeFontSize(boolean enlarge) {
        int currentSize = MusicPreferences.getInstance().getDeskLrcSize();
        int size = currentSize;
        if (enlarge) {
            size += fontStep;
            if (size > maxFontSize) {
                size = maxFontSize;
            }
        } else {
            size -= fontStep;
            if (size < minFontSize) {
                size = minFontSize;
            }
        }
        if (size != currentSize) {
            MusicPreferences.getInstance().setDeskLrcSize(size);
            lyricView.setTextSize(size);
            updateZoomButtons(size);
        }
    }

    private void restoreAppearance() {
        float alpha = MusicPreferences.getInstance().getDeskLrcAlpha();
        // Inverse of the alpha slider mapping: alpha 0.5 gives progress 10.
        alphaSeekBar.setProgress((int) (alpha * 100) - 40);
        lyricView.setAlpha(alpha);
        int size = MusicPreferences.getInstance().getDeskLrcSize();
        lyricView.setTextSize(size);
        updateZoomButtons(size);
    }

    /**
     * Both zoom buttons start selected, and the one that cannot go further is deselected at its
     * bound. A size strictly between the bounds leaves both selected.
     */
    private void updateZoomButtons(int size) {
        fontZoomOut.setSelected(true);
        fontZoomIn.setSelected(true);
        if (size == maxFontSize) {
            fontZoomIn.setSelected(false);
        } else if (size == minFontSize) {
            fontZoomOut.setSelected(false);
        }
    }

    private void updateMaxY() {
        // Posted so the height is read after the next layout pass, once visibility or text size
        // changes have taken effect; reading getHeight at once would give the old size.
        lrcLayout.post(new Runnable() {
            @Override
            public void run() {
                maxY = ScreenUtils.getScreenHeight(settingLayout.getContext()) - lrcLayout.getHeight();
            }
        });
    }


    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        playPauseButton.setSelected(isPlaying);
    }

    @Override
    public void onPlayModeChanged() {
        // The icon follows the mode AudioController reports now, so show() also calls this to set
        // up the button.
        modeButton.setImageResource(PlayModes.getDesktopLrcIcon(AudioController.getInstance().getAudioMode()));
    }

    @Override
    public void onProgressChanged(int current) {
        lyricView.setCurrentTime(current);
    }

    @Override
    public void onMusicChanged(Music music) {
        // Loads the new track's lyrics and refreshes the favourite button. show() and
        // onConfigurationChanged also call it with the current track.
        LrcManager.loadLyric(lyricView, music);
        favoriteButton.setSelected(music.isFavorite());
    }

    @Override
    public void onMusicListChanged() {
    }

    @Override
    public void onThemeChanged(Theme theme) {

    }

    @Override
    public void onEffectChanged(Object extra) {
    }

    @Override
    public void onPress(View view) {
        // A touch started, so the pending auto-hide is cancelled; onRelease schedules it again.
        lrcLayout.removeCallbacks(this);
    }

    @Override
    public void onTap(View view) {
        View t = lrcLayout.findViewById(R.id.desk_lrc_top);
        // The top bar's visibility stands for the whole control set, so a tap flips all controls
        // on or off.
        setControlsVisible(t.getVisibility() != View.VISIBLE);
    }

    @Override
    public void onStartTracking(SeekBar2 seekBar) {

    }

    @Override
    public void onDrag(View view, float moveY) {
        // Every drag event saves the new, clamped position to preferences.
        moveVertically((int) moveY, true);
    }

    @Override
    public void onStopTracking(SeekBar2 seekBar) {
        // Values are persisted only when a drag ends. Moving a colour slider means custom colours,
        // so the preset position is cleared to -1 and the preset list drops its checkmark. The
        // alpha slider has nothing to do with colours and returns before that step.
        if (seekBar == currentColorSeekBar) {
            MusicPreferences.getInstance().setDeskLrcCustomCurrentColorPosition(seekBar.getProgress());
        } else if (seekBar == normalColorSeekBar) {
            MusicPreferences.getInstance().setDeskLrcCustomNormalColorPosition(seekBar.getProgress());
        } else if (seekBar == alphaSeekBar) {
            float alpha = (seekBar.getProgress() + 40) / 100f;
            MusicPreferences.getInstance().setDeskLrcAlpha(alpha);
            return;
        } else {
            return;
        }
        MusicPreferences.getInstance().setDeskLrcPresetColorPosition(-1);
        presetPanel.refreshSelection();
    }

    @Override
    public void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromUser) {
        // Only user drags recolour here. Code that sets progress itself (selectTab,
        // PresetColorPanel.applyPreset) applies the matching colours on its own.
        if (fromUser) {
            if (seekBar == currentColorSeekBar) {
                int color = LrcColorUtils.getColor(currentColors, progress / 100f);
                currentColorSeekBar.setThumbOverLayColor(color);
                lyricView.setCurrentTextColor(color);
            } else if (seekBar == normalColorSeekBar) {
                int color = LrcColorUtils.getColor(normalColors, progress / 100f);
                normalColorSeekBar.setThumbOverLayColor(color);
                lyricView.setNormalTextColor(color);
            } else if (seekBar == alphaSeekBar) {
                // Progress 20 gives alpha 0.6.
                float alpha = (progress + 40) / 100f;
                lyricView.setAlpha(alpha);
            }
        }
    }

    @Override
    public void onRelease(View view) {
        // The touch ended, so the controls hide five seconds later unless another press cancels
        // this.
        lrcLayout.postDelayed(this, 5000);
    }

    public void show(Context context) {
        // Failures while building the view are only logged; if lrcLayout was never assigned, the
        // check below skips showing.
        try {
            createView(context);
        } catch (Exception e) {
            Logger.error("DeskLurUiController", e);
        }

        // Runs only when the overlay is not attached yet, so a repeated show() registers the
        // listener once.
        if (lrcLayout != null && lrcLayout.getParent() == null) {
            AudioController.getInstance().addListener(this);
            // Pulls the current playback state now, so the overlay starts in step without waiting
            // for the next callback.
            onPlayModeChanged();
            onMusicChanged(AudioController.getInstance().getCurrentMusic());
            onProgressChanged(AudioController.getInstance().getCurrentPosition());
            onPlayStateChanged(AudioController.getInstance().isPlaying());

            setLocked(MusicPreferences.getInstance().isDeskLrcLock(), false);
            // A locked overlay starts without its controls.
            setControlsVisible(!MusicPreferences.getInstance().isDeskLrcLock());

            int preset = MusicPreferences.getInstance().getDeskLrcPresetColorPosition();
            // A stored preset position of -1 means custom colours are in use.
            selectTab(preset != -1, true);
            restoreAppearance();

            try {
                windowManager.addView(lrcLayout, layoutParams);
                lrcLayout.postDelayed(this, 5000);
            } catch (Exception e) {
                // If the window cannot be added, the listener is removed again so callbacks do not
                // reach a detached view.
                AudioController.getInstance().removeListener(this);
                Logger.error("DeskLurUiController", e);
            }
        }
    }


    /**
     * Detaches the overlay but keeps the views and parameters for the next show().
     */
    public void hide() {
        if (isShowing()) {
            AudioController.getInstance().removeListener(this);
            try {
                lrcLayout.removeCallbacks(this);
                windowManager.removeView(lrcLayout);
            } catch (Exception e) {
                Logger.error("DeskLurUiController", e);
            } finally {
                if (lrcLayout.getParent() != null) {
                    ((ViewGroup) lrcLayout.getParent()).removeView(lrcLayout);
                }
            }
        }
    }


    public boolean isShowing() {
        return lrcLayout != null && lrcLayout.getParent() != null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.desk_lrc_setting:
                // Toggles the settings panel and its backdrop. Opening it shows the tab that
                // matches the stored colour mode, without recolouring.
                if (settingLayout.getVisibility() == View.VISIBLE) {
                    settingLayout.setVisibility(View.GONE);
                    lrcLayout.findViewById(R.id.desk_lrc_setting_bg).setVisibility(View.GONE);
                } else {
                    settingLayout.setVisibility(View.VISIBLE);
                    lrcLayout.findViewById(R.id.desk_lrc_setting_bg).setVisibility(View.VISIBLE);
                    boolean presetIsSelected = MusicPreferences.getInstance().getDeskLrcPresetColorPosition() != -1;
                    selectTab(presetIsSelected, false);
                }
                // The panel changes the overlay's height, so maxY must follow.
                updateMaxY();
                break;
            case R.id.desk_lrc_previous:
                AudioController.getInstance().previous();
                break;
            case R.id.desk_lrc_play_pause:
                AudioController.getInstance().togglePlayPause();
                break;
            case R.id.desk_lrc_next:
                AudioController.getInstance().next();
                break;
            case R.id.desk_lrc_mode:
                AudioController.getInstance().setAudioMode(PlayModes.getNextMode());
                break;
            case R.id.desk_lrc_local:
                Context context = AppHolder.getInstance().getContext();
                Intent intent = MusicUtils.createLauncherIntent(context);
                context.startActivity(intent);
                ToastUtils.show(context, R.string.start_page_tip);
                break;
            case R.id.desk_lrc_favorite:
                AudioController.getInstance().toggleFavorite(AudioController.getInstance().getCurrentMusic());
                break;
            case R.id.desk_lrc_cancel:
                // Goes through the manager, which hides this overlay, saves the setting and
                // refreshes the notification.
                DeskLrcManager.getInstance().setDeskLrcEnabled(false);
                break;
            case R.id.desk_lrc_lock:
                // Locks the overlay through the manager: touches then pass through, the controls
                // hide, and the lock is saved.
                DeskLrcManager.getInstance().setVisible(true);
                break;
            case R.id.desk_lrc_preset_color:
                selectTab(true, false);
                break;
            case R.id.desk_lrc_custom_color:
                selectTab(false, false);
                break;
            case R.id.desk_lrc_font_zoom_in:
                changeFontSize(true);
                updateMaxY();
                break;
            case R.id.desk_lrc_font_zoom_out:
                changeFontSize(false);
                updateMaxY();
                break;
        }
    }


    /**
     * Reloads the label texts from resources so they follow the new configuration, such as a
     * language change, and reloads the current lyrics.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (lrcLayout != null) {
            presetColorTab.setText(R.string.preset_color);
            customColorTab.setText(R.string.custom_color);
            ((TextView) lrcLayout.findViewById(R.id.title1)).setText(R.string.present);
            ((TextView) lrcLayout.findViewById(R.id.title2)).setText(R.string.next_sentence);
            ((TextView) lrcLayout.findViewById(R.id.title3)).setText(R.string.transparency);
            onMusicChanged(AudioController.getInstance().getCurrentMusic());
        }
    }


    /**
     * Locking sets FLAG_NOT_TOUCHABLE so every touch falls through to what lies below. The flag is
     * kept in layoutParams, so when the overlay is not showing it takes effect at the next
     * addView.
     */
    public void setLocked(boolean locked, boolean showTips) {
        layoutParams.flags = locked ? (layoutParams.flags | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                : (layoutParams.flags & ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        if (isShowing()) {
            windowManager.updateViewLayout(lrcLayout, layoutParams);
        }

        if (showTips) {
            ToastUtils.show(AppHolder.getInstance().getContext(), locked ? R.string.desk_lrc_locked_tips : R.string.desk_lrc_unlocked_tips, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Posted on lrcLayout with a 5000 ms delay by show() and onRelease, and cancelled by onPress
     * and hide.
     */
    @Override
    public void run() {
        setControlsVisible(false);
    }

    /**
     * When hidden, the top bar turns INVISIBLE and keeps its space, the bottom bar turns GONE, and
     * the settings panel closes. Either way the height may change, so maxY is recomputed.
     */
    public void setControlsVisible(boolean enabled) {
        if (lrcLayout == null) return;

        if (enabled) {
            lrcLayout.findViewById(R.id.desk_lrc_top).setVisibility(View.VISIBLE);
            lrcLayout.findViewById(R.id.desk_lrc_bottom).setVisibility(View.VISIBLE);
            lrcLayout.findViewById(R.id.desk_lrc_content).setBackgroundResource(R.drawable.shape_desk_lrc);
        } else {
            lrcLayout.findViewById(R.id.desk_lrc_top).setVisibility(View.INVISIBLE);
            lrcLayout.findViewById(R.id.desk_lrc_bottom).setVisibility(View.GONE);
            lrcLayout.findViewById(R.id.desk_lrc_content).setBackgroundResource(R.color.transparent);
            settingLayout.setVisibility(View.GONE);
        }

        lrcLayout.findViewById(R.id.desk_lrc_setting_bg).setVisibility(View.GONE);
        updateMaxY();
    }
}
