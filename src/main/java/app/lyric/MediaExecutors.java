/*
 * Exposes the shared TaskExecutor instance as a static Executor for background work.
 */
package app.lyric;

import android.provider.MediaStore;

import com.lb.library.handler.TaskExecutor;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public class MediaExecutors {
    public final static Executor executor = TaskExecutor.getInstance();

    static {
        new ArrayList<>();
        MediaStore.Files.getContentUri("external");
    }
}
