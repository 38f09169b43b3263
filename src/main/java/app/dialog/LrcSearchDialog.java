/*
 * Shows a lyric search box pre-filled with the track title and, in onCreateView, starts a lookup
 * through LrcSearcher with this dialog as the callback. When onLrcLoaded reports the result, the
 * hidden edit button appears, labelled edit or add; for edit, the loaded lyric becomes the preset
 * handed to LrcEditDialog. onClick routes the buttons to online search, the lyric list, the editor
 * or clearing the lyric.
 */
package app.dialog;

import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.music.activity.ActivityLrcNetSearch;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.entity.LyricText;
import com.prisario.music.entity.Music;
import com.lb.library.EditTextUtils;
import com.lb.library.ToastUtils;

import com.prisario.music.model.lrc.LrcManager;
import com.prisario.music.model.lrc.LrcQuery;
import com.prisario.music.model.lrc.LrcSearchCallback;
import com.prisario.music.model.lrc.LrcSearcher;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class LrcSearchDialog extends BaseDialogFragment implements View.OnClickListener, LrcSearchCallback {
    private Music music;
    private EditText searchEdit;
    private TextView editButton;
    /**
     * Kept only when the loaded lyric has state 0 or 5; otherwise it stays as it was, and the
     * editor opens with it.
     */
    private LyricText preset;

    public static LrcSearchDialog newInstance(Music music) {
        LrcSearchDialog dialog = new LrcSearchDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onLrcLoaded(LrcQuery query, LyricText text) {
        // Skips the update if onCreateView has not yet found the button.
        if (editButton != null) {
            if (text.getState() == 0 || text.getState() == 5) {
                editButton.setText(R.string.equalizer_edit);
                preset = text;
            } else {
                editButton.setText(R.string.add);
            }
            editButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLrcSearchStarted(LrcQuery query) {

    }

    @Override
    public boolean shouldSearch(LrcQuery query) {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Every button but online search closes the dialog at once; online search closes only
        // after its input passes the empty check below.
        if (v.getId() != R.id.dialog_button_search_online) {
            dismiss();
        }
        switch (v.getId()) {
            case R.id.dialog_button_search_edit:
                dismiss();
                LrcEditDialog.newInstance(music, preset).show(activity.getSupportFragmentManager(), null);
                break;
            case R.id.dialog_button_ok:
                ActivityLyricList.start(activity, music);
                break;
            case R.id.dialog_button_search_online:
                String title = EditTextUtils.getText(searchEdit, false);
                // An empty query keeps the dialog open and shows a toast instead of starting the
                // search.
                if (TextUtils.isEmpty(title)) {
                    ToastUtils.show(activity, R.string.equalizer_edit_input_error, 0);
                    return;
                }
                dismiss();
                ActivityLrcNetSearch.start(activity, music, title);
                break;
            case R.id.lrc_search_reset:
                // Clears the track's lyric by setting it to null.
                LrcManager.setLyric(music, null);

                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            music = getArguments().getParcelable("music");
        }
        View view = inflater.inflate(R.layout.dialog_music_play_search_lrc, null);
        view.findViewById(R.id.dialog_button_search_online).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        View resetButton = view.findViewById(R.id.lrc_search_reset);
        // reset is only offered when a lyric path is set
        if (music.getLyricPath() != null && !music.getLyricPath().startsWith("NONE")) {
            resetButton.setOnClickListener(this);
        } else {
            resetButton.setVisibility(View.GONE);
        }

        editButton = view.findViewById(R.id.dialog_button_search_edit);
        editButton.setVisibility(View.GONE);
        editButton.setOnClickListener(this);
        searchEdit = view.findViewById(R.id.edittext);
        searchEdit.setText(music.getTitle());
        // Selecting the whole title lets the user type over it at once.
        Selection.selectAll(searchEdit.getText());
        LrcSearcher.search(new LrcQuery(music), this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus returns to the search field each time the dialog resumes.
        searchEdit.requestFocus();
    }
}
