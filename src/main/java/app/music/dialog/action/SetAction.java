/*
 * Base class for confirm-dialog actions that hold their ActionArgs. Subclasses fill a
 * DialogFactory in buildDialog and respond in onDialogConfirm or onDialogCancel. Shared helpers
 * show a waiting dialog and dismiss it from any thread.
 */
package app.music.dialog.action;

import android.app.Activity;

import app.dialog.DialogFactory;

import com.lb.library.MainHandler;
import com.lb.library.dialog.DialogHelper;
import com.lb.library.handler.TaskExecutor;
import com.lb.library.progress.ProgressHelper;

import freemusic.equalizer.bassbooster.musicplayer.R;

public abstract class SetAction {
    protected ActionArgs args;

    public SetAction(ActionArgs args) {
        this.args = args;
    }

    /**
     * Maps 1 to deleting songs, 2 to removing songs from a list, 3 to deleting a playlist, 4 to
     * clearing a set and 5 to the scan prompt. Id 3 falls back to DeleteAction unless the set has
     * a positive id. Any other id returns null.
     */
    public static SetAction create(int id, ActionArgs args) {
        if (id == 1) {
            return new DeleteAction(args);
        } else if (id == 5) {
            return new ScanInterruptAction(args);
        } else if (id == 2) {
            return new RemoveFromListAction(args);
        } else if (id == 4) {
            return new ClearPlaylistAction(args);
        } else if (id == 3) {
            if (args.getMusicSet() != null && args.getMusicSet().getId() > 0) {
                return new DeletePlaylistAction(args);
            } else {
                return new DeleteAction(args);
            }
        }
        return null;
    }

    protected void showWaitingProgress(Activity activity) {
        ProgressHelper.show(activity, activity.getString(R.string.common_waiting));
    }

    protected void dismissWaitingProgress() {
        // Off the main thread the dismissal is posted to the main handler, so background work can
        // call this directly.
        if (TaskExecutor.isMainThread()) {
            DialogHelper.dismissAll();
        } else {
            MainHandler.getInstance()
                    .runOnMain(
                            new Runnable() {
                                @Override
                                public void run() {
                                    DialogHelper.dismissAll();
                                }
                            });
        }
    }

    public abstract void buildDialog(DialogFactory dialog);

    public abstract void onDialogConfirm(DialogFactory dialog);

    public abstract void onDialogCancel(DialogFactory dialog);
}
