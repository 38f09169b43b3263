/*
 * Shows a switch between the two equalizer types, or hides the row and its divider when type 1 is
 * not supported.
 */
package app.ui.preference;

import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import app.audio.effects.AudioSessionManager;
import app.audio.effects.equalizer.EqualizerFactory;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class EqualizerPreference extends BasePreference implements PreferenceItemView.OnPreferenceChangedListener {
    public EqualizerPreference(BaseActivity activity) {
        super(activity);
        PreferenceItemView preference =  activity.findViewById(R.id.preference_use_ten_bands);
        if (EqualizerFactory.isSupported(1)) {
            // Starts checked only when the current equalizer type (band mode) is 1, ten bands.
            preference.setDefaultValue(AudioSessionManager.getInstance().getEqualizerType() == 1);
            preference.setOnPreferenceChangedListener(this);
        } else {
            // Hiding the divider along with the row keeps the list from showing a stray separator.
            preference.setVisibility(View.GONE);
            activity.findViewById(R.id.preference_use_ten_bands_divider).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView view, boolean newValue) {
        if (view.getId() == R.id.preference_use_ten_bands) {
            AudioSessionManager manager = AudioSessionManager.getInstance();
            // Flips the stored type between 0 and 1 based on its current value; e.g. 1 becomes 0.
            // newValue is not read here.
            manager.setEqualizerType(manager.getEqualizerType() == 1 ? 0 : 1);
        }
    }
}
