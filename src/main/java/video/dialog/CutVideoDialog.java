/*
 * Dialog that asks for the output file name of a video cut and hands the full target path to a
 * listener. newInstance stores the source MediaItem in the arguments. onCreateView reads it, fills
 * the edit box with a free "Cut_<base>_n" name and keeps the source extension. The confirm button
 * checks that the entered name is not empty and not already taken in StoragePaths.CUT_DIR, then
 * dismisses and reports the path. Focus changes and applyTheme recolour the views from the current
 * Theme.
 */
package video.dialog;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.video.activity.base.VideoDialogSkin;

import com.lb.library.FileUtils;
import com.lb.library.KeyboardUtils;
import com.lb.library.ToastUtils;

import app.video.util.VideoFileUtils;
import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;
import app.video.util.StoragePaths;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.io.File;

public class CutVideoDialog extends VideoDialogSkin implements View.OnClickListener, View.OnFocusChangeListener {
    private ConfirmListener listener;
    private EditText nameEdit;
    private MediaItem mediaItem;
    private String baseName;
    private String extension;

    // Appends a numeric suffix, raising it until no file with that name exists
    private String findAvailableName(String name, int index) {
        String existName = StoragePaths.CUT_DIR + File.separator + name + extension;
        // From the second call on, name already ends in the "_n" added by the previous call, so
        // that suffix is cut off first. Example: "Cut_clip" with index 1 tries "Cut_clip_1". If
        // that file exists, the call recurses with "Cut_clip_1" and 2, which strips back to
        // "Cut_clip" and tries "Cut_clip_2".
        if (index != 1) {
            int start = name.lastIndexOf("_");
            name = name.substring(0, start);
        }
        String nowName = name + "_" + index;
        String filePath = StoragePaths.CUT_DIR + File.separator + nowName + extension;
        File file = new File(filePath);
        if (!file.exists())
            return nowName;
        return findAvailableName(nowName, ++index);
    }

    /**
     * The item is stored under "video", the key onCreateView reads it back from, so the dialog
     * must be built here for mediaItem to be set.
     */
    public static CutVideoDialog newInstance(MediaItem videoItem) {
        CutVideoDialog dialog = new CutVideoDialog();
        Bundle args = new Bundle();
        args.putParcelable("video", videoItem);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Receives the full path: CUT_DIR, separator, the trimmed typed name and the source extension,
     * with the dot included.
     */
    public interface ConfirmListener {
        void onConfirm(String path);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_cancel:
                dismiss();
                break;
            case R.id.delete_confirm:
                // Trimming means a name made only of spaces counts as empty and is rejected with
                // the input_error toast.
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show(activity, R.string.input_error);
                } else {
                    String path = StoragePaths.CUT_DIR + File.separator + name + extension;
                    File file = new File(path);
                    // An existing file is never overwritten. The user gets the name_exist toast
                    // and the dialog stays open to take another name.
                    if (!file.exists()) {
                        // The dialog is dismissed before the listener runs, so the listener gets
                        // control with the dialog already closing.
                        dismiss();
                        if (listener != null) {
                            listener.onConfirm(path);
                        }
                    } else {
                        ToastUtils.show(activity, R.string.name_exist);
                    }
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mediaItem = this.getArguments().getParcelable("video");
        View dialogView = inflater.inflate(R.layout.video_dialog_cut_video, container, false);
        nameEdit = dialogView.findViewById(R.id.edit);
        nameEdit.setOnFocusChangeListener(this);
        dialogView.findViewById(R.id.delete_cancel).setOnClickListener(this);
        dialogView.findViewById(R.id.delete_confirm).setOnClickListener(this);

        // With no MediaItem the edit box stays empty and no keyboard is shown. The listeners,
        // filters and theme are still set up.
        if (mediaItem != null) {
            baseName = FileUtils.getBaseName(mediaItem.getPath());
            // Passing true keeps the leading dot, so the extension can be appended to a bare name
            // as it stands.
            extension = FileUtils.getExtension(mediaItem.getPath(), true);
            nameEdit.setText(String.valueOf(findAvailableName("Cut_" + baseName, 1)));
            nameEdit.setSelectAllOnFocus(true);
            KeyboardUtils.showSoftInput(nameEdit, activity);
        }
        VideoFileUtils.addRenameFilters(nameEdit, activity);
        ThemeManager.getInstance().applyTheme(dialogView);
        return dialogView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // While the field has focus, the selector background is tinted by multiplying by the theme
        // colour. On focus loss the filter is cleared and the background returns to its normal
        // colours.
        Drawable background = activity.getResources().getDrawable(R.drawable.dialog_edit_selector);
        background.setColorFilter(hasFocus ? new LightingColorFilter(ThemeManager.getInstance().getCurrentTheme().getThemeColor(), 1) : null);
        nameEdit.setBackgroundDrawable(background);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View parentView) {
        // Only views tagged "dialogView" are recoloured here. EditText is a subclass of TextView,
        // so it is excluded from the first branch to reach its own branch. Every view is still
        // passed on to super.applyTheme.
        if ("dialogView".equals(tag)) {
            if (parentView instanceof TextView && !(parentView instanceof EditText)) {
                ((TextView) parentView).setTextColor(theme.getTextColor());
            } else if (parentView instanceof ImageView) {

                ((ImageView) parentView).setColorFilter(theme.getThemeColor());
            } else if (parentView instanceof EditText) {
                EditText edit = (EditText) parentView;
                edit.setTextColor(theme.getTextColor());
                edit.setHighlightColor(theme.getSecondaryTextColor());
                edit.setHintTextColor(theme.getSecondaryTextColor());
            }
        }
        return super.applyTheme(theme, tag, parentView);
    }

}
