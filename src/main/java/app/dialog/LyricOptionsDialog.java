/*
 * Offers rename and delete for one lyric file, switching a single layout between a menu and a
 * confirm panel. The OK button acts on whichever mode is showing. A successful rename or delete
 * clears the lyric search cache. If the playing song used that file, the song is pointed at the
 * new path or at none. The hosting activity's list is then updated.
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

import com.lb.library.EditTextUtils;
import com.lb.library.FileUtils;
import com.lb.library.KeyboardUtils;
import com.lb.library.ToastUtils;
import com.prisario.music.activity.ActivityLrcBrowser;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.LrcManager;
import com.prisario.music.model.lrc.LrcSearcher;
import com.prisario.music.model.player.module.AudioController;

import app.core.skin.theme.Theme;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.io.File;

/**
 * Long-press options of a lyric file in the lyric lists: rename it (keeping its extension) or
 * delete it. The song playing follows a renamed or deleted lyric, and the list it came from is
 * reloaded.
 */
public class LyricOptionsDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Which panel is showing. Menu shows the two choices; rename and delete share the confirm
     * panel with OK and Cancel.
     */
    private static final int MODE_MENU = 0;
    private static final int MODE_RENAME = 1;
    private static final int MODE_DELETE = 2;

    private LyricFile lyricFile;
    /**
     * Read by onClick so that OK knows which action to confirm.
     */
    private int mode = MODE_MENU;

    private View menuLayout;
    private View confirmLayout;
    private TextView messageView;
    private EditText nameEdit;

    public static LyricOptionsDialog newInstance(LyricFile lyricFile) {
        LyricOptionsDialog dialog = new LyricOptionsDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("lyricFile", lyricFile);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            lyricFile = getArguments().getParcelable("lyricFile");
        }
        View view = inflater.inflate(R.layout.dialog_lyric_options, container, false);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(lyricFile.getName());
        menuLayout = view.findViewById(R.id.lyric_option_menu);
        confirmLayout = view.findViewById(R.id.lyric_option_confirm);
        messageView = view.findViewById(R.id.dialog_message);
        nameEdit = view.findViewById(R.id.lyric_option_name);
        view.findViewById(R.id.lyric_option_rename).setOnClickListener(this);
        view.findViewById(R.id.lyric_option_delete).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        // Starts on the menu, so the editor and message stay hidden until a choice is made.
        showMode(MODE_MENU);
        return view;
    }

    private void showMode(int mode) {
        this.mode = mode;
        menuLayout.setVisibility(mode == MODE_MENU ? View.VISIBLE : View.GONE);
        confirmLayout.setVisibility(mode == MODE_MENU ? View.GONE : View.VISIBLE);
        nameEdit.setVisibility(mode == MODE_RENAME ? View.VISIBLE : View.GONE);
        messageView.setVisibility(mode == MODE_DELETE ? View.VISIBLE : View.GONE);
        // Rename pre-fills the name without its extension, puts the cursor at the end and opens
        // the keyboard.
        if (mode == MODE_RENAME) {
            String name = FileUtils.getBaseName(lyricFile.getPath());
            nameEdit.setText(name);
            nameEdit.setSelection(nameEdit.getText().length());
            KeyboardUtils.showSoftInput(nameEdit, activity);
        } else if (mode == MODE_DELETE) {
            messageView.setText(getString(R.string.delete_file_tip, lyricFile.getName()));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lyric_option_rename) {
            showMode(MODE_RENAME);
        } else if (id == R.id.lyric_option_delete) {
            showMode(MODE_DELETE);
        } else if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_button_ok) {
            // In menu mode OK does nothing.
            if (mode == MODE_RENAME) {
                rename();
            } else if (mode == MODE_DELETE) {
                delete();
            }
        }
    }

    private void rename() {
        // An empty name shows an error toast and keeps the dialog open.
        String name = EditTextUtils.getText(nameEdit, true);
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(activity, R.string.equalizer_edit_input_error);
            return;
        }
        File oldFile = new File(lyricFile.getPath());
        // The typed name gets the old file's extension in the same folder. For example, "song.lrc"
        // renamed to "new" becomes "new" plus the old extension, beside the original.
        File newFile = new File(oldFile.getParent(), name + FileUtils.getExtension(oldFile.getName(), true));
        // An unchanged name leaves nothing to do, so the dialog just closes.
        if (newFile.equals(oldFile)) {
            dismiss();
            return;
        }
        // The rename refuses to overwrite a file that already exists.
        if (newFile.exists()) {
            ToastUtils.show(activity, R.string.file_exists);
            return;
        }
        // A failed renameTo leaves the file where it was, shows a failure toast and keeps the
        // dialog open.
        if (!oldFile.renameTo(newFile)) {
            ToastUtils.show(activity, R.string.failed);
            return;
        }
        // Absolute paths are passed because onLyricChanged compares them as plain strings with the
        // song's lyric path.
        onLyricChanged(oldFile.getAbsolutePath(), newFile.getAbsolutePath());
        ToastUtils.show(activity, R.string.rename_success);
        dismiss();
    }

    private void delete() {
        File file = new File(lyricFile.getPath());
        if (!FileUtils.delete(file)) {
            ToastUtils.show(activity, R.string.failed);
            return;
        }
        // A null new path tells onLyricChanged that the file is gone.
        onLyricChanged(file.getAbsolutePath(), null);
        ToastUtils.show(activity, R.string.delete_success);
        dismiss();
    }

    /**
     * The file at oldPath is now at newPath (null: deleted): the song playing follows it, and the
     * list showing the files is brought up to date.
     */
    private void onLyricChanged(String oldPath, String newPath) {
        // The cache is cleared first, because cached search results may still point at the old
        // path.
        LrcSearcher.clearCache();
        Music current = AudioController.getInstance().getCurrentMusic();
        // Only the playing song is rebound, and only when its lyric path is exactly oldPath. Other
        // songs keep their old paths.
        if (current != null && oldPath.equals(current.getLyricPath())) {
            LrcManager.setLyric(current, newPath);
        }
        // The lyric list updates the one entry in place, and the LRC browser reloads everything.
        // Any other host activity is left alone.
        if (activity instanceof ActivityLyricList) {
            ((ActivityLyricList) activity).updateLyric(oldPath, newPath);
        } else if (activity instanceof ActivityLrcBrowser) {
            ((ActivityLrcBrowser) activity).reloadLyrics();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // nameEdit is null if the dialog is dismissed before its view exists. Otherwise the
        // keyboard that rename opened is closed.
        if (nameEdit != null) {
            KeyboardUtils.hideSoftInput(nameEdit, activity);
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Views tagged "dialogEditText" take the theme's text and accent colours. Other tags go to
        // the base class.
        if ("dialogEditText".equals(tag)) {
            EditTextUtils.setColors((EditText) view, theme.getTextColor(), theme.getThemeColor());
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }
}
