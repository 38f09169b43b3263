/*
 * On the UI thread, makes the prepared theme current, then passes a copy to the adapter so its
 * rows re-check their mark.
 */
package app.adapter;

import app.core.skin.theme.ThemeManager;

class SkinRefreshTask implements Runnable {

    final SkinDownloadTask task;

    SkinRefreshTask(SkinDownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {

        ThemeManager.getInstance().setCurrentTheme(task.theme);
        task.adapter.setSelectedSkin(task.theme.copy(false));
    }
}
