/*
 * Binds the playback switches and the shake-sensitivity row, and hides the quality-logo row and
 * its divider. Switch changes go straight to the matching player module. The shake row opens
 * ShakeLevelDialog, and when a ShakeLevelDialog.Marker event reaches onEvent, the summary is
 * recomputed from the stored shake level.
 */
package app.ui.preference;

import android.view.View;

import app.dialog.ShakeLevelDialog;
import app.music.util.MusicPreferences;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.QualityLogoSetting;
import com.prisario.music.model.player.module.ShakeDetector;
import com.prisario.music.view.PreferenceItemView;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class PlaybackPreference extends BasePreference implements View.OnClickListener, PreferenceItemView.OnPreferenceChangedListener {
    private PreferenceItemView shakeLevelPreference;

    public PlaybackPreference(BaseActivity activity) {
        super(activity);
        ((PreferenceItemView) activity.findViewById(R.id.preference_volume_fade)).setOnPreferenceChangedListener(this);
        ((PreferenceItemView) activity.findViewById(R.id.preference_gapless_playback)).setOnPreferenceChangedListener(this);
        ((PreferenceItemView) activity.findViewById(R.id.preference_shake_change_music)).setOnPreferenceChangedListener(this);
        activity.findViewById(R.id.preference_quality_logo).setVisibility(View.GONE);
        activity.findViewById(R.id.preference_quality_logo_divider).setVisibility(View.GONE);
        shakeLevelPreference = (PreferenceItemView) activity.findViewById(R.id.preference_shake_level);
        shakeLevelPreference.setOnClickListener(this);
        // Fills the summary once at startup; after that it changes only through the marker event.
        refreshSummary();
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView preferenceItemView, boolean select) {
        if (preferenceItemView.getId() == R.id.preference_volume_fade) {
            AudioController.getInstance().setShuffleEnabled(select);
        } else if (preferenceItemView.getId() == R.id.preference_gapless_playback) {
            AudioController.getInstance().setRepeatEnabled(select);
        } else if (preferenceItemView.getId() == R.id.preference_shake_change_music) {
            // Turns shake detection on or off directly with the switch value.
            ShakeDetector.getInstance().setEnabled(select);
        } else if (preferenceItemView.getId() == R.id.preference_quality_logo) {
            QualityLogoSetting.setShowQualityLogo(select);
        }
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        // Only the dialog's marker type triggers a refresh; all other events are ignored.
        if (event instanceof ShakeLevelDialog.Marker) {
            refreshSummary();
        }
    }

    public void refreshSummary() {
        // Stored shake level becomes the number the dialog shows (its bar's max is 9). 0 shows 1,
        // and 0.5 gives 5.5, which the int cast truncates to 5.
        int level = (int) (MusicPreferences.getInstance().getShakeLevel() * 9 + 1);
        shakeLevelPreference.setSummeryOn(String.valueOf(level));
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_shake_level) {
            ShakeLevelDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        }
    }
}
