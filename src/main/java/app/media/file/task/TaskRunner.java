package app.media.file.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.media.file.operation.Operation;

/**
 * Runs file operations one after another on its own background thread.
 */
public class TaskRunner {

    private static final TaskRunner instance = new TaskRunner();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private TaskRunner() {
    }

    public static TaskRunner getInstance() {
        return instance;
    }

    /**
     * Shows the operation's dialog (call on the main thread) and queues the operation.
     */
    public void submit(Operation operation) {
        operation.begin();
        executor.execute(operation);
    }
}
