/*
 * Dialog shown after a video is saved. It reports the save path and offers share or delete through
 * a ShareListener. newInstance puts the path in the arguments, and onCreateView reads it back and
 * shows it after the video_save_to text. Either button dismisses the dialog before calling the
 * listener, and onStart makes the dialog non-cancelable, so only these buttons can close it.
 */
package video.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.video.activity.base.VideoDialogSkin;

import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class VideoShareDialog extends VideoDialogSkin implements View.OnClickListener {
    private ShareListener listener;
    private String path;

    /**
     * The path is stored under "path", the key onCreateView reads back into the path field.
     */
    public static VideoShareDialog newInstance(String video) {
        VideoShareDialog dialog = new VideoShareDialog();
        Bundle args = new Bundle();
        args.putString("path", video);
        dialog.setArguments(args);
        return dialog;
    }

    public interface ShareListener {
        void onShare(String path);
        void onDelete();
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the dialog closes on either button, even when no listener is set.
        dismiss();
        switch (v.getId()) {
            case R.id.delete_share:
                if (listener != null) {
                    listener.onShare(path);
                }
                break;
            case R.id.delete_confirm:
                if (listener != null) {
                    // Delete passes no path, so the listener has to know on its own which file to
                    // delete.
                    listener.onDelete();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        path = getArguments().getString("path");
        View dialogView = inflater.inflate(R.layout.video_dialog_cut_share, container, false);
        dialogView.findViewById(R.id.delete_share).setOnClickListener(this);
        dialogView.findViewById(R.id.delete_confirm).setOnClickListener(this);
        ((TextView) dialogView.findViewById(R.id.video_name)).setText(activity.getResources().getString(R.string.video_save_to) + path);
        ThemeManager.getInstance().applyTheme(dialogView);
        return dialogView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The Dialog exists by onStart, so the call is made after super.onStart. Back and outside
        // touches then no longer close the dialog; only the share and delete buttons do.
        this.getDialog().setCancelable(false);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View parentView) {
        // Only views tagged "dialogView" are recoloured here. EditText is excluded from the
        // TextView branch because it is a TextView subclass. Every view is then passed on to
        // super.applyTheme.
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
