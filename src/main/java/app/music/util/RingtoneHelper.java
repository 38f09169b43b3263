/*
 * Makes a MediaStore audio row the phone's default ringtone, given its id. On Android 6.0 and
 * later without permission to write system settings, requestRingtone opens the system
 * write-settings screen and parks the id in a static field; handleWriteSettingsResult must be
 * called after that screen returns to finish if permission was then granted. The update runs on
 * TaskExecutor and ends with a success or failure toast.
 */
package app.music.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import com.lb.library.AppHolder;
import com.lb.library.DeviceUtils;
import com.lb.library.Logger;
import com.lb.library.ToastUtils;
import com.lb.library.handler.TaskExecutor;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class RingtoneHelper {
    /**
     * 0 means nothing is pending, so a request for id 0 cannot be resumed after the settings
     * screen.
     */
    private static int pendingRingtoneId = 0;

    private static void applyRingtone(final int ringtoneId) {
        // Cleared first so a repeated handleWriteSettingsResult call cannot apply the same id
        // twice.
        pendingRingtoneId = 0;
        final Context context = AppHolder.getInstance().getApplication();
        if (context == null) {
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues cv = new ContentValues();
                    cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    // Flags the matching row as a ringtone before it becomes the default; any
                    // exception, including a refused settings write, ends in the failure toast.
                    context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv, MediaStore.MediaColumns._ID + "=?", new String[]{String.valueOf(ringtoneId)});
                    final Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(ringtoneId));
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                    ToastUtils.show(context, R.string.dlg_ringtone_success);
                } catch (Exception e) {
                    if (Logger.DEBUG) {
                        e.printStackTrace();
                    }
                    ToastUtils.show(context, R.string.dlg_ringtone_failed);
                }
            }
        });
    }

    @SuppressLint("NewApi")
    public static void requestRingtone(Activity activity, int id) {
        // Without this permission on 6.0 and later the system refuses the default-ringtone write,
        // so the user is sent to grant it first; older versions apply the id directly.
        if (DeviceUtils.isAtLeastMarshmallow() && !Settings.System.canWrite(activity)) {
            try {
                // Remembered until the write-settings screen returns
                pendingRingtoneId = id;
                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivityForResult(intent, 19263);
            } catch (Exception e) {
                if (Logger.DEBUG) {
                    e.printStackTrace();
                }
                // Clearing the id keeps a later result call from applying a request that never
                // reached the settings screen.
                pendingRingtoneId = 0;
                ToastUtils.show(activity, R.string.dlg_ringtone_failed);
            }
        } else {
            applyRingtone(id);
        }
    }

    @SuppressLint("NewApi")
    public static void handleWriteSettingsResult() {
        if (Logger.DEBUG) Log.i("RingtoneHelper", "handleRingtoneRequest");
        Application application = AppHolder.getInstance().getApplication();
        // If permission is still denied, the pending id is kept, so a later call after granting
        // still applies it.
        if (pendingRingtoneId != 0 && DeviceUtils.isAtLeastMarshmallow() && application != null) {
            if (Settings.System.canWrite(application)) applyRingtone(pendingRingtoneId);
        }
    }
}
