/*
 * Small menu dialog for one lyric or subtitle file that offers rename and delete. A tap on either
 * entry first dismisses the menu, then opens a second dialog built with a
 * DialogUtils.DialogBuilder from ThemeDialogs.newThemeMenu. Confirming that dialog hands the work
 * to HideCleaner. The file travels in the "LyricFile" argument and is read back in
 * createContentView, which must run before any click uses it.
 */
package video.dialog;

import android.content.DialogInterface;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.mediaplayer.lyric.entity.VideoLyricFile;
import com.lb.library.DrawableUtils;
import com.lb.library.EditTextUtils;
import com.lb.library.FileUtils;
import com.lb.library.KeyboardUtils;
import com.lb.library.ToastUtils;
import com.lb.library.StringUtils;
import com.lb.library.ViewUtils;
import com.lb.library.dialog.DialogUtils;

import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;
import app.music.util.ThemeDialogs;
import app.video.util.HideCleaner;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.io.File;

public class LyricFileDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Set only from the arguments in createContentView. Both follow-up dialogs receive this same
     * object.
     */
    private VideoLyricFile lyricFile;

    public static LyricFileDialog newInstance(VideoLyricFile lyricFile) {
        LyricFileDialog dialog = new LyricFileDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("LyricFile", lyricFile);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Only a positive listener is set here; it closes the confirmation before
     * HideCleaner.deleteLyric runs.
     */
    private void showDeleteDialog(final VideoLyricFile file) {
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        DialogUtils.DialogBuilder builder = ThemeDialogs.newThemeMenu(activity);
        builder.title = activity.getString(R.string.video_dlg_delete_file);
        // The tip text is formatted with the file's name.
        builder.message = activity.getString(R.string.video_dlg_delete_file_tip, file.getName());
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                HideCleaner.deleteLyric(activity, file);
            }
        };
        DialogUtils.show(activity, builder);
    }


    private void showRenameDialog(final VideoLyricFile lyric) {
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        // Inflated on its own and used as the builder's contentView. Its background filter, text,
        // hint and highlight colours follow the current theme.
        final EditText editText = (EditText) getLayoutInflater().inflate(R.layout.layout_edittext, null);
        editText.getBackground().setColorFilter(new LightingColorFilter(theme.getThemeColor(), 1));
        editText.setTextColor(theme.getTextColor());
        editText.setHintTextColor(theme.getSecondaryTextColor());
        editText.setSelectAllOnFocus(true);
        editText.setHighlightColor(theme.getThemeColor());
        // Input is capped at 120 characters and prefilled with the current name without its
        // extension, all of it selected on focus.
        EditTextUtils.setMaxLength(editText, 120);
        editText.setText(FileUtils.getBaseName(lyric.getPath()));
        // The keyboard is shown here and hidden again by the onDismissListener below, so it is
        // closed whichever way the dialog ends.
        KeyboardUtils.showSoftInput(editText, activity);
        DialogUtils.DialogBuilder builder = ThemeDialogs.newThemeMenu(activity);
        builder.title = activity.getString(R.string.video_equize_edit_rename);
        builder.contentView = editText;
        builder.softInputMode = 37;
        DialogInterface.OnClickListener onRenameListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newName = EditTextUtils.getText(editText, false);
                // Empty input shows a toast and returns before dismiss, leaving the rename dialog
                // open for another try.
                if (StringUtils.isEmpty(newName)) {
                    ToastUtils.show(activity, R.string.video_equize_edit_input_error);
                    return;
                }
                dialog.dismiss();
                // The new file keeps the current extension. An
                // existing name is refused after the dialog has closed.
                String path = lyric.getPath();
                int dot = path.lastIndexOf('.');
                // The extension counts only if the last dot comes after the last separator.
                // "/a/song.lrc" gives ".lrc", while "/a.dir/song" has its dot before the slash and
                // gives none.
                String ext = dot > path.lastIndexOf(File.separatorChar) ? path.substring(dot) : "";
                // The new file stays in the same parent directory; only the name part changes.
                File newFile = new File(lyric.getParentPath(), newName + ext);
                if (newFile.exists()) {
                    ToastUtils.show(activity, R.string.name_exist);
                    return;
                }
                // The absolute target path is passed on, and the rename itself is left to
                // HideCleaner.
                HideCleaner.renameLyric(activity, lyric, newFile.getAbsolutePath());
            }
        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        // Button labels are upper-cased here, unlike in the delete dialog.
        builder.positiveText = activity.getString(R.string.ok).toUpperCase();
        builder.positiveListener = onRenameListener;
        builder.negativeText = activity.getString(R.string.cancel).toUpperCase();
        builder.negativeListener = cancelListener;
        builder.onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideSoftInput(editText, activity);
            }
        };
        DialogUtils.show(activity, builder);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            lyricFile = getArguments().getParcelable("LyricFile");
        }
        View view = inflater.inflate(R.layout.dialog_lrc_file_operation, null);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(lyricFile.getLyricSize() == 0 ? R.string.edit_lyric : R.string.video_edit_subtitle);
        view.findViewById(R.id.lyric_rename).setOnClickListener(this);
        view.findViewById(R.id.lyric_delete).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // The menu closes first, then the chosen follow-up dialog opens on the activity.
        dismiss();
        if (view.getId() == R.id.lyric_rename) {
            showRenameDialog(lyricFile);
        } else if (view.getId() == R.id.lyric_delete) {
            showDeleteDialog(lyricFile);
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Tagged text buttons get the theme colour and a pressed background whose normal colour is
        // 0. Returning true stops the base class from also styling them.
        if ("dialogTextButton".equals(tag)) {
            ((TextView) view).setTextColor(theme.getThemeColor());
            ViewUtils.setBackground(view, DrawableUtils.createPressedDrawable(0, theme.getPressedColor()));
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    /**
     * Plain holder for a name and a path, both set once in the constructor.
     */
    public static class LyricFileInfo {

        private String name;
        private String path;

        public LyricFileInfo(String name, String path) {
            this.name = name;
            this.path = path;
        }

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }
    }

}
