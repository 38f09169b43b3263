/*
 * Holds the tasks that have been started and have not yet finished, in start order, with every
 * access locking the list itself; findByUrl returns the earliest match.
 */
package app.download;

import com.lb.library.ObjectUtils;

import java.util.LinkedList;
import java.util.List;

class TaskQueue {

    private final List<DownloadTask> tasks;

    TaskQueue() {
        tasks = new LinkedList<>();
    }

    void add(DownloadTask task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    DownloadTask findByUrl(String url) {
        synchronized (tasks) {
            for (DownloadTask task : tasks) {
                if (ObjectUtils.equals(url, task.getUrl())) {
                    return task;
                }
            }
        }
        return null;
    }

    public void cancelAll() {
        synchronized (tasks) {
            // Detaches listeners only; the tasks keep running and stay listed until their run
            // ends.
            for (DownloadTask task : tasks)
                task.setListener(null);
        }
    }

    void remove(DownloadTask task) {
        synchronized (tasks) {
            tasks.remove(task);
        }
    }

}
