/*
 * Lets the user change playback speed and pitch with two seek bars, each with a label and a reset
 * button. The bars start from the current playback effect; user drags are sent to AudioController,
 * and effect changes that come back through onEffectChanged move the bars without being sent
 * again. Progress is turned into a fraction of the bar's max before it is formatted or converted
 * to a speed or pitch.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.PlaybackEffectUtil;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class TempoDialog extends BaseDialogFragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private AppCompatSeekBar speedSeek;
    private AppCompatSeekBar pitchSeek;
    private TextView speedText;
    private TextView pitchText;

    public static TempoDialog newInstance() {
        return new TempoDialog();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tempo, null);
        pitchText = (TextView) view.findViewById(R.id.popup_text_pitch);
        speedText = (TextView) view.findViewById(R.id.popup_text_speed);
        pitchSeek = (AppCompatSeekBar) view.findViewById(R.id.popup_seek_pitch);
        pitchSeek.setOnSeekBarChangeListener(this);
        speedSeek = (AppCompatSeekBar) view.findViewById(R.id.popup_seek_speed);
        speedSeek.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.popup_refresh_pitch).setOnClickListener(this);
        view.findViewById(R.id.popup_refresh_speed).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        // Must come after both bars and both labels are assigned, because onEffectChanged and
        // onProgressChanged use them.
        onEffectChanged(PlaybackEffectUtil.getCurrentEffect());
        // A bar left at 0 reports no change, so its label is filled here.
        onProgressChanged(speedSeek, speedSeek.getProgress(), false);
        onProgressChanged(pitchSeek, pitchSeek.getProgress(), false);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.popup_refresh_pitch:
                // Reset to 1.0; the resulting effect change moves the bar through
                // onEffectChanged.
                AudioController.getInstance().setPitch(1.0f, true);
                break;
            case R.id.popup_refresh_speed:
                // Same as pitch: the bar follows the reset through onEffectChanged rather than
                // being set here.
                AudioController.getInstance().setSpeed(1.0f, true);
                break;
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Scales progress to 0..1 by the bar's max; e.g. progress 50 on max 100 gives 0.5, which
        // is both shown in the label and, for drags, converted to a player value.
        float value = (float) progress / seekBar.getMax();
        if (seekBar.getId() == R.id.popup_seek_pitch) {
            pitchText.setText(activity.getString(R.string.equalizer_pitch) + ": " + PlaybackEffectUtil.formatPitch(value));
            // Only user drags reach the AudioController. Progress set in onEffectChanged
            // updates the label but is not sent back to the player.
            if (fromUser) {
                AudioController.getInstance().setPitch(PlaybackEffectUtil.progressToPitch(value), true);
            }
        } else {
            // Any bar other than the pitch bar is handled as the speed bar.
            speedText.setText(activity.getString(R.string.equalizer_speed) + ": " + PlaybackEffectUtil.formatSpeed(value) + " x");
            if (fromUser) {
                AudioController.getInstance().setSpeed(PlaybackEffectUtil.progressToSpeed(value), true);
            }
        }
    }

    /**
     * Touch start and stop need no handling, since every user progress change is already sent to
     * the player.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onEffectChanged(Object obj) {
        super.onEffectChanged(obj);
        if (obj instanceof PlaybackEffectUtil.PlaybackEffect) {
            PlaybackEffectUtil.PlaybackEffect effect = (PlaybackEffectUtil.PlaybackEffect) obj;
            // hasFlag1 gates the speed bar and hasFlag2 the pitch bar, so one effect can move
            // either bar or both.
            if (effect.hasFlag1()) {
                // A bar the user is pressing is not moved, so a reported value does not override a
                // drag in progress.
                if (!speedSeek.isPressed()) {
                    // Reverses the scaling in onProgressChanged: 0.5 on max 100 gives 50, and the
                    // int cast truncates, so 0.505 also gives 50. setProgress here reaches
                    // onProgressChanged with fromUser false, so only the label updates.
                    speedSeek.setProgress((int) (effect.getSpeed() * speedSeek.getMax()));
                }
            }
            if (effect.hasFlag2()) {

                if (!pitchSeek.isPressed()) {
                    pitchSeek.setProgress((int) (effect.getPitch() * pitchSeek.getMax()));
                }
            }
        }
    }
}
