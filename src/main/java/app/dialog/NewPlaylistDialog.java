/*
 * Dialog with one name field that, depending on the target type, renames an existing music set
 * (1), creates a playlist and adds a given list of musics to it (2), or creates an empty playlist
 * and then selects or opens it (0). The factory methods put the target into the arguments. They
 * put either the set into the arguments or the music list into DataHolder under
 * "DialogNewPlayList", and onCreateView reads both back and prefills the name. onClick checks that
 * the name is non-empty and not already used by a playlist, does the work, notifies
 * AudioController and dismisses.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.EditTextUtils;
import com.lb.library.KeyboardUtils;
import com.lb.library.DataHolder;
import com.lb.library.ToastUtils;

import app.database2.DatabaseManager;
import app.core.music.model.event.MusicSetChangedEvent;
import com.prisario.music.activity.ActivityFolderMusic;
import app.core.skin.theme.Theme;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class NewPlaylistDialog extends BaseDialogFragment implements View.OnClickListener {
    private MusicSet musicSet;
    private List<Music> musicList;
    private EditText nameInput;
    /**
     * Read from the "target" argument; a value other than 0, 1 or 2 only creates the playlist and
     * does nothing more.
     */
    private int targetType;

    public static NewPlaylistDialog createWithTarget(int target) {
        NewPlaylistDialog dialog = new NewPlaylistDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("target", target);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Only a rename (target 1) keeps the set itself; every other target resolves the set to its
     * musics right away and goes through createForMusicList.
     */
    public static NewPlaylistDialog createForSet(MusicSet set, int target) {
        if (target == 1) {
            NewPlaylistDialog dialog = new NewPlaylistDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("target", target);
            bundle.putParcelable("set", set);
            dialog.setArguments(bundle);
            return dialog;
        }
        return createForMusicList(DatabaseManager.getInstance().getMusics(set), target);
    }

    public static NewPlaylistDialog createForMusicList(List<Music> list, int target) {
        NewPlaylistDialog dialog = new NewPlaylistDialog();
        Bundle bundle = new Bundle();
        // The list is handed over through a shared holder instead of the arguments bundle
        DataHolder.put("DialogNewPlayList", list);
        bundle.putInt("target", target);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected int getDialogStyle() {
        return 37;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Cancel falls through to dismiss, while an id that is neither button returns without
        // closing.
        if (id != R.id.dialog_button_cancel) {
            if (id == R.id.dialog_button_ok) {
                String name = EditTextUtils.getText(nameInput, false);
                // An empty name, or a name an existing playlist already has, shows a toast and
                // keeps the dialog open for editing.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show(this.activity, R.string.equalizer_edit_input_error);
                    return;
                } else if (DatabaseManager.getInstance().playlistExists(name)) {
                    ToastUtils.show(this.activity, R.string.name_exist);
                    return;
                } else {
                    MusicSet set;
                    if (1 == this.targetType) {
                        // The old state is copied before the rename so that the change event can
                        // carry both the old set and the renamed one.
                        set = new MusicSet();
                        set.copyFrom(musicSet);
                        DatabaseManager.getInstance().renameSet(musicSet, name);
                        musicSet.setName(name);
                        ToastUtils.show(this.activity, R.string.rename_success);
                        AudioController.getInstance().notifyEffectChanged(new MusicSetChangedEvent(set, musicSet));
                    } else {
                        MusicSet playlist = DatabaseManager.getInstance().createPlaylist(name);
                        if (2 == this.targetType) {
                            // The result of addMusicsToSet picks the toast: false shows
                            // list_contains_music instead of succeed.
                            boolean add = DatabaseManager.getInstance().addMusicsToSet(this.musicList, playlist);
                            ToastUtils.show(this.activity, add ? R.string.succeed : R.string.list_contains_music);
                        } else if (this.targetType == 0) {
                            // The keyboard is hidden before leaving. An ActivityPlaylistSelect
                            // host receives the new playlist directly; any other host opens it 100
                            // ms later through the clicked view's queue.
                            KeyboardUtils.hideSoftInput(nameInput, this.activity);
                            if (this.activity instanceof ActivityPlaylistSelect) {
                                ((ActivityPlaylistSelect) this.activity).selectPlaylist(playlist);
                            } else {
                                view.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ActivityFolderMusic.start(activity, playlist);

                                    }
                                }, 100);
                            }
                        }
                    }
                    // Reached for every target once the name has passed both checks.
                    AudioController.getInstance().notifyPlaylistChanged();
                }
            } else {
                return;
            }
        }
        // Reached by Cancel and by an OK whose name passed the checks.
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Without arguments, targetType stays 0 and musicSet stays null.
        if (getArguments() != null) {
            this.targetType = getArguments().getInt("target", 0);
            this.musicSet = (MusicSet) getArguments().getParcelable("set");
        }
        // Reads the list stored by createForMusicList or by onSaveInstanceState under the same
        // key.
        this.musicList = (List) DataHolder.get("DialogNewPlayList", true);
        View inflate = layoutInflater.inflate(R.layout.dialog_new_playlist, null);
        inflate.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        inflate.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        this.nameInput = (EditText) inflate.findViewById(R.id.new_playlist_edittext);
        EditTextUtils.setMaxLength(this.nameInput, 120);
        KeyboardUtils.showSoftInput(this.nameInput, this.activity);
        if (1 == this.targetType) {
            ((TextView) inflate.findViewById(R.id.new_playlist_title)).setText(R.string.list_rename);
            // The rename path prefills the current name, so musicSet must be present; only
            // createForSet with target 1 puts it into the arguments.
            this.nameInput.setText(this.musicSet.getName());
        } else {
            int i = 1;
            List<MusicSet> playlists = DatabaseManager.getInstance().getPlaylists(true);
            List arrayList = new ArrayList(playlists.size());
            for (MusicSet set : playlists) {
                arrayList.add(set.getName());
            }
            // Suggest the first numbered default name that is not taken yet
            String prefix = this.activity.getString(R.string.new_list) + " ";
            // Example: if the prefix followed by 1 and by 2 are both taken, the loop stops at i =
            // 3 and that name is suggested.
            while (arrayList.contains(prefix + i)) {
                i++;
            }
            this.nameInput.setText(prefix + i);
        }
        // The focus clearing on the activity content is posted, so it runs after this method has
        // returned.
        final ViewGroup viewGroup2 = (ViewGroup) this.activity.findViewById(android.R.id.content);
        viewGroup2.post(new Runnable() {
            @Override
            public void run() {
                viewGroup2.clearFocus();
            }
        });
        return inflate;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Hides the keyboard that onCreateView showed, however the dialog is closed.
        KeyboardUtils.hideSoftInput(this.nameInput, this.activity);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Stores the list again so that onCreateView of a recreated dialog can read it back under
        // the same key.
        DataHolder.put("DialogNewPlayList", this.musicList);
    }

    @Override
    public boolean applyTheme(Theme theme, Object obj, View view) {
        // Views tagged "dialogEditText" get the text and theme colours here; any other tag goes to
        // the base class.
        if ("dialogEditText".equals(obj)) {
            EditTextUtils.setColors((EditText) view, theme.getTextColor(), theme.getThemeColor());
            return true;
        }
        return super.applyTheme(theme, obj, view);
    }
}
