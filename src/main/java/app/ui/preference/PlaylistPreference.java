/*
 * Handles two playlist settings: where added tracks go and the track limit. The position row opens
 * a two-item dialog; the tapped index is stored and shown as the row's tip. The limit row opens
 * PlaylistLimitDialog, and its tip is refreshed whenever a PlaylistLimit.LimitChangedEvent reaches
 * onEvent. The constructor fires such an event itself, so the limit tip is filled at startup.
 */
package app.ui.preference;

import android.view.View;
import android.widget.AdapterView;

import app.database2.PlaylistLimit;
import app.dialog.PlaylistLimitDialog;
import app.music.util.MusicPreferences;
import app.music.util.ThemeDialogs;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import com.lb.library.dialog.DialogHelper;
import com.lb.library.dialog.MaterialDialog;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class PlaylistPreference extends BasePreference implements View.OnClickListener {
    private PreferenceItemView addPositionPreference;
    private PreferenceItemView trackLimitPreference;

    public PlaylistPreference(BaseActivity activity) {
        super(activity);
        addPositionPreference = (PreferenceItemView) activity.findViewById(R.id.preference_playlist_add_position);
        addPositionPreference.setOnClickListener(this);
        // Must run after addPositionPreference is assigned, because it writes that row's tip.
        refreshAddPosition();
        trackLimitPreference = (PreferenceItemView) activity.findViewById(R.id.preference_playlist_track_limit);
        trackLimitPreference.setOnClickListener(this);
        // Goes through the event path, so startup and later limit changes fill the tip with the
        // same code.
        onEvent(new PlaylistLimit.LimitChangedEvent());
    }

    private void refreshAddPosition() {
        int position = MusicPreferences.getInstance().getPlaylistAddPosition();
        // 0 shows the top label and 1 the end label; any other stored value leaves the current tip
        // in place.
        switch (position) {
            case 0:
                addPositionPreference.setTips(R.string.add_music_position_top);
                break;
            case 1:
                addPositionPreference.setTips(R.string.add_music_position_end);
                break;
            default:
                break;
        }
    }

    private void showAddPositionDialog() {
        // List order fixes the stored values: tapping the first item saves 0 (top) and the second
        // saves 1 (end), which matches refreshAddPosition.
        List<String> list = new ArrayList<>(2);
        list.add(activity.getString(R.string.add_music_position_top));
        list.add(activity.getString(R.string.add_music_position_end));
        MaterialDialog.Params builder = ThemeDialogs.newThemeBuilder(activity);
        builder.items = list;
        // Pre-selects the stored position in the dialog.
        builder.selectedIndex = MusicPreferences.getInstance().getPlaylistAddPosition();
        builder.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                // Dismisses the dialog, saves the index and rewrites the tip at once, without
                // waiting for any event.
                DialogHelper.dismissAll();
                MusicPreferences.getInstance().setPlaylistAddPosition(which);
                refreshAddPosition();
            }
        };
        MaterialDialog.show(activity, builder);
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof PlaylistLimit.LimitChangedEvent) {
            trackLimitPreference.setTips(PlaylistLimit.getLimitText(activity));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_playlist_track_limit) {
            PlaylistLimitDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        } else if (v.getId() == R.id.preference_playlist_add_position) {
            showAddPositionDialog();
        }
    }
}
