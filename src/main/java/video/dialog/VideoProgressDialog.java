/*
 * Percentage progress dialog. newInstance creates it and onCreateView binds the bar and the label.
 * Callers then push values through updateProgress, which closes the dialog once 100 is reached.
 */
package video.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisario.video.activity.base.VideoDialogSkin;

import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class VideoProgressDialog extends VideoDialogSkin {

    private ProgressBar progressBar;
    private TextView percentText;

    public static VideoProgressDialog newInstance() {
        return new VideoProgressDialog();
    }

    /**
     * The views are only bound in onCreateView, so this must not be called before the view is
     * created. For example, 42 shows "42%" and moves the bar to 42.
     */
    public void updateProgress(int progress) {
        percentText.setText(progress + "%");
        progressBar.setProgress(progress);
        if (progress == 100) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.video_dialog_cut_progress, container, false);
        progressBar = dialogView.findViewById(R.id.progressBar);
        percentText = dialogView.findViewById(R.id.text);
        ThemeManager.getInstance().applyTheme(dialogView);
        return dialogView;
    }

}
