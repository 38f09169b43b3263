/*
 * Forwards the show-hidden-folders switch to the audio controller as a HiddenFoldersChangedEvent.
 */
package app.ui.preference;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.PreferenceItemView;
import app.common.music.model.event.HiddenFoldersChangedEvent;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class HiddenFolderPreference extends BasePreference implements PreferenceItemView.OnPreferenceChangedListener {
    public HiddenFolderPreference(BaseActivity activity) {
        super(activity);
        PreferenceItemView preference =activity.findViewById(R.id.preference_show_hidden_folders);
        preference.setOnPreferenceChangedListener(this);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView view, boolean newValue) {
        if(view.getId() == R.id.preference_show_hidden_folders) {
            // The event carries newValue exactly as the switch reports it; other views are
            // ignored.
            AudioController.getInstance().notifyEffectChanged(new HiddenFoldersChangedEvent(newValue));
        }
    }
}
