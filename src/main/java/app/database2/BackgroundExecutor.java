package app.database2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the music library's database work off the main thread, one task after another, so writes
 * keep their order.
 */
public class BackgroundExecutor {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "music-db");
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
