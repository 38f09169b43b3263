/*
 * Background job that runs a non-full library scan, post-processing included.
 */
package app.music.sync;

public class ScanRunnable implements Runnable {

    @Override
    public void run() {
        MusicScanManager.getInstance().scanLibrary(false, false);
    }
}
