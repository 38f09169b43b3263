/*
 * Runs tasks one at a time on a single worker thread with priority-based cancellation. Each new
 * prioritized task drops queued tasks of equal or lower priority and marks the running one
 * cancelled. Priority -1 tasks neither cancel other tasks nor get cancelled. The running task is
 * tracked in a static field, so it is shared by all instances.
 */
package app.playback.serial;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class SerialExecutor implements Executor {
    private ThreadPoolExecutor executor;

    public SerialExecutor() {
        // One core thread, one maximum thread and an unbounded queue keep execution strictly
        // serial, in submission order.
        executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>());
    }

    /**
     * 如果队列里的任务比当前任务的忧先级都要低，就直接把这些队列清掉；
     *
     * @param task 最新任务；
     */
    private void cancelQueuedTasks(SerialTask task) {
        // The whole queue is drained and the survivors are re-submitted in their original order;
        // e.g. queued priorities 16, -1, 64 with a new 32 leave -1 and 64 queued and cancel 16.
        List<Runnable> waitingList = new ArrayList<>();
        executor.getQueue().drainTo(waitingList);
        // 如果队列里有任务，只重新加入优先级比当前最新任务高的任务。
        if (!waitingList.isEmpty()) {
            for (Iterator<Runnable> iterator = waitingList.iterator(); iterator.hasNext(); ) {
                // The cast holds because execute wraps every runnable in a SerialTask before
                // queuing it.
                SerialTask task1 = (SerialTask) iterator.next();
                if (task1.priority != -1 && task1.priority <= task.priority) {
                    task1.cancel();
                    iterator.remove();
                }
            }
            for (Runnable task1 : waitingList) {
                executor.execute(task1);
            }
        }
    }

    private void cancelCurrentIfLowerPriority(SerialTask task) {
        // 当前加载的优先级比最新任务要低就取消
        SerialTask currentTask = SerialTask.getCurrent();
        if (currentTask != null && currentTask.priority != -1 && currentTask.priority <= task.priority) {
            currentTask.cancel();
        }
    }

    @Override
    public void execute(Runnable runnable) {
        SerialTask task;
        if (runnable instanceof SerialTask) {
            task = (SerialTask) runnable;
        } else {
            // Plain runnables get priority 1, so any later task with priority 1 or more cancels
            // them.
            task = new SerialTask(1, runnable);
        }
        if (task.priority != -1) {
            cancelQueuedTasks(task);
            cancelCurrentIfLowerPriority(task);
        }
        executor.execute(task);
    }

    public static class SerialTask implements Runnable {
        final int priority;
        private static final AtomicReference<SerialTask> currentTask = new AtomicReference<>();
        private final AtomicBoolean cancelled = new AtomicBoolean(false);
        private Runnable task;

        public SerialTask(int priority) {
            this.priority = priority;
        }

        public SerialTask(int priority, Runnable runnable) {
            this.priority = priority;
            this.task = runnable;
        }

        public void cancel() {
            cancelled.set(true);
            Thread.interrupted();
        }

        static SerialTask getCurrent() {
            return currentTask.get();
        }

        protected void onRun() {

        }

        public int getPriority() {
            return priority;
        }

        public boolean isCancelled() {
            return cancelled.get();
        }

        @Override
        public final void run() {
            // A task cancelled while queued is skipped; one cancelled while running only stops if
            // its own code checks isCancelled.
            if (isCancelled()) {
                return;
            }
            currentTask.set(this);
            try {
                if (task != null) {
                    task.run();
                }
                onRun();
            } catch (Exception e) {
                // Failures are printed and swallowed, so an exception does not escape the task.
                e.printStackTrace();
            } finally {
                currentTask.set(null);
            }
        }
    }
}
