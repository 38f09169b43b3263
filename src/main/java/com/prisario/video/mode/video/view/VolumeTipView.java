/*
 * Shows a volume tip and maps one level from 0 to 30 onto the player. Levels 0 to 15 set
 * PlayerEngine volume directly, while 16 to 30 keep it at 15 and set equalizer volume boost to
 * (level - 15) / 15. stepVolume rebuilds the current level from the engine volume and the boost,
 * moves it by one and hands it to setVolume. setVolume updates the label, the seek bar, the icon
 * and the bar colours, applies the level, and schedules hideTask. The seek bar's maximum is 15, so
 * in the boost range it shows only the boost part.
 */
package com.prisario.video.mode.video.view;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.view.SeekBar;
import com.prisario.mediaplayer.equalizer.EqualizerManager;
import com.prisario.mediaplayer.player.module.PlayerEngine;
import com.prisario.video.activity.VideoPlayActivity;
import com.lb.library.DensityUtils;
import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;
import com.lb.library.DrawableUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class VolumeTipView extends VideoTipView {
    private ImageView volumeIcon;
    private TextView volumeText;
    private SeekBar volumeSeekBar;
    /**
     * Posted on the seek bar 700 ms after each setVolume; stepVolume removes it first, so rapid
     * steps keep the tip up until 700 ms after the last one.
     */
    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public VolumeTipView(VideoPlayActivity activity) {
        super(activity);
    }

    private void updateVolumeIcon(int volume) {
        // The boost icon is chosen for any level above 15; a zero resource id hides the icon
        // instead.
        int volumeIconRes = getVolumeIconRes(volume, volume > 15);
        if (volumeIconRes != 0) {
            volumeIcon.setImageResource(volumeIconRes);
        } else {
            volumeIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Boost levels get the theme colour over an orange-red fill; normal levels get translucent
     * white over the theme colour.
     */
    private void updateProgressDrawable(boolean isBoost) {
        int drawableCornerRadius = DensityUtils.dp2px(activity, 5.0f);
        Drawable drawable = DrawableUtils.createProgressDrawable(0x80FFFFFF, ThemeManager.getInstance().getCurrentTheme().getThemeColor(), drawableCornerRadius);
        Drawable drawable2 = DrawableUtils.createProgressDrawable(ThemeManager.getInstance().getCurrentTheme().getThemeColor(), 0xFFFF5B39, drawableCornerRadius);
        volumeSeekBar.setProgressDrawable(isBoost ? drawable2 : drawable);
    }

    // Levels above 15 keep the system volume at 15 and apply the rest as equalizer boost
    private void applyVolumeBoost(int volume) {
        if (volume > 15) {
            PlayerEngine.getInstance().setVolume(15);
            // E.g. level 21 sets engine volume 15 and boost (21 - 15) / 15 = 0.4, with boost
            // enabled; levels 15 and below clear and disable the boost.
            EqualizerManager.getInstance().setVolumeBoost((volume - 15) / 15.0f, true);
            EqualizerManager.getInstance().setVolumeBoostEnabled(true, true);
        } else {
            PlayerEngine.getInstance().setVolume(volume);
            EqualizerManager.getInstance().setVolumeBoost(0.0f, true);
            EqualizerManager.getInstance().setVolumeBoostEnabled(false, true);
        }
    }

    @Override
    protected void attachTipView() {
        super.attachTipView();
        // Resets the bar to the 0..15 scale, showing the engine volume, each time the tip is
        // attached.
        volumeSeekBar.setMax(15);
        volumeSeekBar.setProgress(PlayerEngine.getInstance().getVolume());
    }

    @Override
    public void show2() {
        super.show2();
    }

    @Override
    protected View createView() {
        View view = activity.getLayoutInflater().inflate(R.layout.video_player_volume_tip, null);
        volumeIcon = view.findViewById(R.id.video_play_tip_image);
        volumeText = view.findViewById(R.id.video_play_tip_text);
        volumeSeekBar = view.findViewById(R.id.video_play_tip_progress);
        volumeSeekBar.setProgressDrawable(createProgressDrawable());
        view.setBackgroundColor(0xFFFF0000);

        return view;
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    protected int getTipHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected int getTipWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void stepVolume(boolean z) {
        show2();
        if (hideTask != null)
            this.volumeSeekBar.removeCallbacks(hideTask);
        int e = PlayerEngine.getInstance().getVolume();
        float i = EqualizerManager.getInstance().getVolumeBoost();
        // The boost is folded in only when the engine sits at 15, the only value a boost level
        // leaves it at; e.g. volume 15 with boost 0.4 gives level 21.
        if (e == 15)
            e = (int) (e + i * 15.0f);
        if (z) {
            e++;
        } else {
            e--;
        }
        // The stepped level is kept within 0..30, so stepping up at 30 or down at 0 re-applies the
        // same level.
        setVolume(androidx.core.math.MathUtils.clamp(e, 0, 30));
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        return false;
    }

    protected int getVolumeIconRes(float volume, boolean isBoost) {
        if (isBoost) {
            return R.drawable.video_ic_player_volume_dialog_3;
        }
        return volume > 0 ? R.drawable.video_ic_player_volume_dialog_2 : R.drawable.video_ic_player_volume_dialog_1;
    }

    protected Drawable createProgressDrawable() {
        int drawableCornerRadius = DensityUtils.dp2px(activity, 5.0f);
        return DrawableUtils.createProgressDrawable(0x80FFFFFF, ThemeManager.getInstance().getCurrentTheme().getThemeColor(), drawableCornerRadius);
    }

    public void setVolume(int volume) {
        if (volume > 15) {
            String text = activity.getString(R.string.video_cl_volume_boost);
            // E.g. level 18 gives the boost label followed by ":15  +3".
            text = text + ":15  +" + (volume - 15);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // Colours the last four characters orange-red: "  +3" for level 18 and " +15" for
            // level 30.
            style.setSpan(new ForegroundColorSpan(0xFFFF5B39), text.length() - 4, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            volumeText.setText(style);
            // In the boost range the bar shows only the boost part; e.g. level 18 shows 3 of 15.
            volumeSeekBar.setProgress(volume - 15);
            updateProgressDrawable(true);
        } else {
            String text = activity.getString(R.string.video_cl_volume) + ":" + volume;
            volumeText.setText(text);
            volumeSeekBar.setProgress(volume);
            updateProgressDrawable(false);
            PlayerEngine.getInstance().setVolume(volume);
        }
        updateVolumeIcon(volume);
        // Runs for both ranges, so engine volume and boost are always brought in line with the
        // level shown.
        applyVolumeBoost(volume);
        volumeSeekBar.postDelayed(hideTask, 700);
    }
}
