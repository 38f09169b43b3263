/*
 * Static entry point over one lazily created TaskQueue. enqueue turns a DownloadRequest into a
 * running task, unless a task with the same lookup URL is already listed; in that case it only
 * swaps that task's listener. getStatus checks the local file first, then the queue and the task's
 * latest notifier message. attachListener and cancelAll act only on tasks that are listed.
 */
package app.download;

public class DownloadManager {

    /**
     * 获取下载状态：未下载、等待、正在下载、完成
     */
    public static int getStatus(String url, PathResolver pathResolver) {
        // A non-empty file at the resolved path counts as finished even if no task ever ran in
        // this process.
        if (FileDownloadTask.isDownloaded(url, pathResolver)) {
            return STATUS_FINISH;
        }
        DownloadTask task = null;
        // Reads the field directly so that a status query does not create the queue.
        if (queue != null) {
            task = getQueue().findByUrl(url);
        }
        if (task == null) {
            return STATUS_NOT_DOWNLOAD;
        }
        DownloadNotifier.DispatchMessage message = task.getState();
        if (message == null) {
            return 1;
        }
        // Any finish message counts as finished, whether the download failed or not.
        return message.isFinish() ? STATUS_FINISH : STATUS_DOWNLOADING;
    }

    /**
     * 开始请求下载
     */
    public static void enqueue(DownloadRequest request) {
        DownloadTask task = getQueue().findByUrl(request.getUrl());
        if (task == null) {
            task = request.createTask();
            task.setQueue(getQueue());
            task.setListener(request.getListener());
            task.setPriorityAndTag(request.getVersion(), request.getVersionUrl());
            task.start();
        } else {
            task.setListener(request.getListener());
        }
    }

    // 移除所有任务的监听器
    public static void cancelAll() {
        if (queue != null) {
            getQueue().cancelAll();
        }
    }

    /**
     * 添加下载任务的监听器
     */
    public static void attachListener(String url, DownloadListener listener) {
        DownloadTask task = getQueue().findByUrl(url);
        if (task != null) {
            task.setListener(listener);
        }
    }

    private static volatile TaskQueue queue;

    // 获取单例的任务队列
    public static TaskQueue getQueue() {
        if (queue == null) {
            synchronized (TaskQueue.class) {
                if (queue == null) {
                    queue = new TaskQueue();
                }
            }
        }
        return queue;
    }

    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_FINISH = 3;
    public static final int STATUS_NOT_DOWNLOAD = 0;

}
