/*
 * Runnable run by TaskExecutor that calls initAsync on the theme. A false result shows a failure
 * toast, and success posts SkinRefreshTask to the activity's UI thread.
 */
package app.adapter;

import com.lb.library.ToastUtils;

import app.theme.PictureColorTheme;

import freemusic.equalizer.bassbooster.musicplayer.R;

class SkinDownloadTask implements Runnable {

    final PictureColorTheme theme;
    final SkinAdapter adapter;


    SkinDownloadTask(SkinAdapter adapter, PictureColorTheme theme) {
        this.adapter = adapter;
        this.theme = theme;
    }

    @Override
    public void run() {
        if (!theme.initAsync(adapter.activity)) {
            ToastUtils.show(adapter.activity, R.string.failed);
        } else {
            adapter.activity.runOnUiThread(new SkinRefreshTask(this));
        }
    }
}
