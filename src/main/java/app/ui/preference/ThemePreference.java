/*
 * Binds the page effect, dark mode and accent color rows. Page effect and accent color open their
 * dialogs, while dark mode switches the theme factory directly. The dark mode row's selected state
 * is set in onSettingChanged by checking whether the new theme is a DarkColorTheme.
 */
package app.ui.preference;

import android.view.View;

import app.dialog.AccentColorDialog;
import app.dialog.PageEffectDialog;
import app.theme.CustomColorThemeFactory;
import app.theme.DarkColorTheme;
import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class ThemePreference extends BasePreference implements View.OnClickListener {
    private PreferenceItemView darkModePreference;

    public ThemePreference(BaseActivity activity) {
        super(activity);
        activity.findViewById(R.id.preference_page_effect).setOnClickListener(this);
        darkModePreference = (PreferenceItemView) activity.findViewById(R.id.preference_dark_mode);
        darkModePreference.setOnClickListener(this);
        activity.findViewById(R.id.preference_accent_color).setOnClickListener(this);
    }


    @Override
    public void onSettingChanged(Theme theme) {
        super.onSettingChanged(theme);
        darkModePreference.setSelected(theme instanceof DarkColorTheme);
    }

    @Override
    public void onClick(View v) {
        BaseDialogFragment dialog;
        if (v.getId() == R.id.preference_page_effect) {
            dialog = PageEffectDialog.newInstance();
        } else if (v.getId() == R.id.preference_dark_mode) {
            // Casts the manager's factory to CustomColorThemeFactory; any other factory type would
            // throw ClassCastException here.
            CustomColorThemeFactory factory = (CustomColorThemeFactory) ThemeManager.getInstance().getThemeFactory();
            // Toggles dark mode: enabled unless the current theme is of type 99
            factory.setDarkMode(factory.getTheme().getType() != 99);
            // Returns before the shared show call; the row's selected state is not changed here,
            // because onSettingChanged sets it.
            return;
        } else if (v.getId() == R.id.preference_accent_color) {
            dialog = new AccentColorDialog();
        } else {
            return;
        }
        dialog.show(activity.getSupportFragmentManager(), null);
    }
}
