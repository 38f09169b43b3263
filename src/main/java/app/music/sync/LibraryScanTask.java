/*
 * Runs the MediaStore scan and then, unless told to skip, syncs the media library and pushes the
 * stored playback position to the audio controller.
 */
package app.music.sync;

import android.content.Context;

import app.database.DbResult;
import app.database.MediaDao;
import app.database.MediaSyncManager;
import app.database.request.PlaybackRequest;
import com.prisario.music.model.player.module.AudioController;

public class LibraryScanTask implements ScanTask {
    private boolean skipPostProcess;

    public LibraryScanTask(boolean skipPostProcess) {
        this.skipPostProcess = skipPostProcess;
    }

    @Override
    public ScanResult scan(Context context, boolean isFull) {
        ScanResult result = new MediaStoreScanTask().scan(context, isFull);
        if (!skipPostProcess) {
            MediaSyncManager.getInstance().syncMediaLibrary(context);
            DbResult e = MediaDao.execute(new PlaybackRequest());
            // Only a non-null value is forwarded, and it is cast to Integer, so the request must
            // yield an integer position.
            if (e.getValue() != null) {
                AudioController.getInstance().notifyEffectChanged(new PositionEvent((Integer) e.getValue()));
            }
        }
        return result;
    }
}
