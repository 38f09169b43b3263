package app.ui.preference;

import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import app.audio.effects.AudioSessionManager;
import app.lib.music.model.equalizer.support.EqualizerSupport;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class EqualizerPreference extends BasePreference implements PreferenceItemView.OnPreferenceChangedListener {
    public EqualizerPreference(BaseActivity activity) {
        super(activity);
        PreferenceItemView preference =  activity.findViewById(R.id.preference_use_ten_bands);
        // Without ten-band support the item and its divider are hidden, and no listener is
        // attached.
        if (EqualizerSupport.isSupported(1)) {
            // Starts checked only when the current band mode is 1.
            preference.setDefaultValue(AudioSessionManager.getInstance().getEqualizer().getBandConfig().getBandMode() == 1);
            preference.setOnPreferenceChangedListener(this);
        } else {
            preference.setVisibility(View.GONE);
            activity.findViewById(R.id.preference_use_ten_bands_divider).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView view, boolean newValue) {
        if (view.getId() == R.id.preference_use_ten_bands) {
            // Toggles the band mode instead of applying newValue. This only works if the item
            // starts in step with the band mode.
            AudioSessionManager.getInstance().getEqualizer().toggleBandMode();
        }
    }
}
