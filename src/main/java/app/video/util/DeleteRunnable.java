/*
 * Runnable that passes the callback's context and item list to HideCleaner.removeMedia.
 */
package app.video.util;

class DeleteRunnable implements Runnable {

    final DeleteCallback callback;

    DeleteRunnable(DeleteCallback callback) {
        this.callback = callback;
    }

    public void run() {
        HideCleaner.removeMedia(callback.context, callback.items);
    }
}
