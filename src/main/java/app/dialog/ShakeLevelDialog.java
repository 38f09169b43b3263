/*
 * Edits the shake sensitivity with a seek bar, minus and plus buttons and a reset button, and
 * applies the value only on OK. The stored level is a fraction of the bar's maximum. onCreateView
 * turns that fraction into a progress value, and OK turns the progress back into a fraction. OK
 * then stores the fraction, passes it to ShakeDetector and sends a Marker through
 * notifyEffectChanged. While the bar moves, the label shows progress plus one.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.ShakeDetector;
import com.prisario.music.view.SeekBar;
import com.lb.library.DrawableUtils;
import com.lb.library.ViewUtils;

import app.core.skin.theme.Theme;
import app.music.util.MusicPreferences;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class ShakeLevelDialog extends BaseDialogFragment
        implements View.OnClickListener, SeekBar.SeekBarListener {

    public static ShakeLevelDialog newInstance() {
        return new ShakeLevelDialog();
    }

    private SeekBar seekBar;
    private TextView levelText;

    /**
     * Saves the level first, then updates the detector, then notifies AudioController with a
     * Marker event.
     */
    private void applyLevel(float level) {
        MusicPreferences.getInstance().setShakeLevel(level);
        ShakeDetector.getInstance().setSensitivity(level);
        AudioController.getInstance().notifyEffectChanged(new Marker());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Shows a 1-based number: progress 0 is displayed as 1, and the maximum as max + 1.
        this.levelText.setText(String.valueOf(progress + 1));
    }

    @Override
    public void onClick(View view) {
        int index;
        switch (view.getId()) {
            case R.id.dialog_button_ok:
                // Example: progress 6 on a bar with max 10 stores and applies 0.6.
                applyLevel(((float) seekBar.getProgress()) / ((float) seekBar.getMax()));
                dismiss();
                return;
            case R.id.dialog_button_reset:
                // Reset moves to half the maximum, truncated, so max 9 gives 4; nothing is saved
                // until OK.
                seekBar.setProgress((int) (((float) seekBar.getMax()) * 0.5f), false);
                return;
            case R.id.shake_level_minus:
                // The minus and plus steps are clamped to the range 0 to max.
                seekBar.setProgress(Math.max(0, seekBar.getProgress() - 1), false);
                return;
            case R.id.shake_level_plus:
                index = seekBar.getProgress();
                seekBar.setProgress(Math.min(seekBar.getMax(), index + 1), false);
                return;
            default:
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_shake_level, null);
        levelText = (TextView) dialogView.findViewById(R.id.shake_level_number);
        seekBar = (SeekBar) dialogView.findViewById(R.id.shake_level_seek);
        seekBar.setOnSeekBarChangeListener(this);
        // Example: a stored level of 0.55 with max 10 gives progress 5, because the cast
        // truncates.
        seekBar.setProgress((int) (MusicPreferences.getInstance().getShakeLevel() * ((float) seekBar.getMax())), false);
        dialogView.findViewById(R.id.shake_level_minus).setOnClickListener(this);
        dialogView.findViewById(R.id.shake_level_plus).setOnClickListener(this);
        dialogView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        dialogView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        dialogView.findViewById(R.id.dialog_button_reset).setOnClickListener(this);
        return dialogView;
    }

    @Override
    public boolean applyTheme(Theme theme, Object obj, View view) {
        // Image buttons are tinted with the theme colour and given a pressed background, and
        // "dialogSeekBar" views get theme thumb and progress colours; any other tag goes to the
        // base class.
        if ("dialogImageThemeButton".equals(obj)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getThemeColor()));
                ViewUtils.setBackground(view, DrawableUtils.createPressedDrawable(0, theme.getBackgroundColor()));
            }
            return true;
        } else if (!"dialogSeekBar".equals(obj)) {
            return super.applyTheme(theme, obj, view);
        } else {
            if (view instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) view;
                seekBar.setThumbColor(theme.getThemeColor());
                seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(theme.getBackgroundColor(), theme.getThemeColor(), 4));
            }
            return true;
        }
    }

    /**
     * Carries no data; applyLevel passes a new instance to notifyEffectChanged.
     */
    public static class Marker {
    }
}
