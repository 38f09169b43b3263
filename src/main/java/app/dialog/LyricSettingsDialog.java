/*
 * Edits lyric display settings: text size via a seek bar, lyric colour via a colour picker, and a
 * toggle for desktop lyrics. Size and colour changes are written to MusicPreferences and announced
 * with a LyricChangedEvent through AudioController. The desktop toggle goes through
 * DeskLrcManager. The dialog listens to the manager so the button's selected state follows it, and
 * it removes that listener in onDestroy. Turning desktop lyrics on needs the floating window
 * permission, which is requested with code 15 and checked again in onResume.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.model.lrc.desk.DeskLrcManager;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.ColorSelectView;
import com.prisario.music.view.SeekBar;
import com.lb.library.ColorUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.ViewUtils;

import media.core.music.model.event.LyricChangedEvent;
import permission.vendor.FloatWindowUtil;
import permission.vendor.PermissionCallback;
import app.music.util.MusicPreferences;
import app.core.skin.theme.Theme;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class LyricSettingsDialog extends BaseDialogFragment implements ColorSelectView.OnColorChangedListener, SeekBar.SeekBarListener, View.OnClickListener, DeskLrcManager.DeskLrcStateListener {
    /**
     * Desktop lyrics toggle; its selected state mirrors whether the manager reports desktop lyrics
     * as enabled.
     */
    private View deskButton;

    public static LyricSettingsDialog newInstance() {
        return new LyricSettingsDialog();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // Ignores calls with fromUser false, so only changes made by the user are saved and
        // announced.
        if (fromUser) {
            // progress 0..8 maps to text size 14..22
            int textSize = progress + 14;
            // Skips the write and the event when the size has not changed, for example after
            // dragging back to the stored step.
            if (textSize != MusicPreferences.getInstance().getLyricTextSize()) {
                MusicPreferences.getInstance().setLyricTextSize(textSize);
                AudioController.getInstance().notifyEffectChanged(new LyricChangedEvent());
            }
        }
    }

    @Override
    protected int getDialogWidth(Configuration newConfig) {
        return super.getDialogWidth(newConfig);
    }

    @Override
    public void onColorChanged(int newColor) {
        // Each colour change is saved and announced, with no check for an unchanged colour.
        MusicPreferences.getInstance().setLyricColor(newColor);
        AudioController.getInstance().notifyEffectChanged(new LyricChangedEvent());
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_lyric_setting, null);
        SeekBar seekBar = view.findViewById(R.id.lyric_seek_bar);
        int lyricSize = MusicPreferences.getInstance().getLyricTextSize();
        // Max 8 with offset 14 covers sizes 14 to 22; a stored size of 18 puts the thumb at step
        // 4.
        seekBar.setMax(8);
        seekBar.setProgress(lyricSize - 14);
        seekBar.setOnSeekBarChangeListener(this);
        ColorSelectView colorSelect = view.findViewById(R.id.lyric_color_select);
        colorSelect.setColor(MusicPreferences.getInstance().getLyricColor());
        colorSelect.setOnColorChangedListener(this);
        deskButton = view.findViewById(R.id.lyric_desk_select);
        deskButton.setOnClickListener(this);
        ViewUtils.setSelected(deskButton, MusicPreferences.getInstance().isShowDesktopLyrics());
        // Paired with removeListener in onDestroy.
        DeskLrcManager.getInstance().addListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the desktop button uses this listener, so its selected state tells whether desktop
        // lyrics are on. The button is not flipped here; onEnabledChanged updates it once the
        // manager reports the change.
        if (!v.isSelected()) {
            // desktop lyrics need the floating window permission
            if (!FloatWindowUtil.hasPermission(getContext())) {
                // Request code 15 ties this request to the check in onResume; the dialog returns
                // without enabling and leaves that to onResume.
                FloatWindowUtil.requestPermission(activity, ((BaseActivity) activity).getString(R.string.float_window_permission_tip), 15);
                return;
            } else {
                DeskLrcManager.getInstance().setDeskLrcEnabled(true);
            }
        } else {
            DeskLrcManager.getInstance().setDeskLrcEnabled(false);
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {

    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        if (deskButton != null) {
            ViewUtils.setSelected(deskButton, enabled);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the listener registered in createContentView, so the manager no longer calls
        // this dialog after it is destroyed.
        DeskLrcManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On return from the permission screen, a granted request with code 15 enables desktop
        // lyrics, completing the click that onClick cut short.
        FloatWindowUtil.checkPermissionResult(activity, 15, new PermissionCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    DeskLrcManager.getInstance().setDeskLrcEnabled(true);
                }
            }
        });
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("lyricSettingsSeek".equals(tag)) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(theme.getProgressBackgroundColor(), theme.getThemeColor(), 8));
            seekBar.setThumbColor(theme.getThemeColor());
            return true;
        } else if ("lyricToggleBackground".equals(tag)) {
            ImageView imageView = (ImageView) view;
            // Half-transparent white on dark themes, translucent black on light themes, paired
            // with the theme colour in the state list.
            int color = 0x80ffffff;
            if (theme.isLightTheme()) {
                color = 0x66000000;
            }
            ImageViewCompat.setImageTintList(imageView, ColorUtils.createColorStateList(color, theme.getThemeColor()));
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }
}
