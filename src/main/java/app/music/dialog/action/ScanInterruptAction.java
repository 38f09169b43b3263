/*
 * Confirm dialog asking whether to stop a music scan. On confirm it calls interruptScan when the
 * dialog's context is a ScanMusicActivity, and otherwise does nothing. Unlike the other actions,
 * it does not dismiss the dialog itself, and it reads getContext rather than getHostActivity.
 */
package app.music.dialog.action;

import android.content.Context;

import app.dialog.DialogFactory;

import com.prisario.music.activity.ScanMusicActivity;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class ScanInterruptAction extends SetAction {
    public ScanInterruptAction(ActionArgs args) {
        super(args);
    }

    @Override
    public void buildDialog(DialogFactory dialog) {
        dialog.setTitleRes(R.string.exit);
        dialog.setMessageRes(R.string.scan_interrupt);
        dialog.setPositiveButton(R.string.exit);
    }

    @Override
    public void onDialogConfirm(DialogFactory dialog) {
        Context context = dialog.getContext();
        if (context instanceof ScanMusicActivity) {
            ((ScanMusicActivity) context).interruptScan();
        }
    }

    @Override
    public void onDialogCancel(DialogFactory dialog) {}
}
