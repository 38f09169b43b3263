/*
 * Base runnable for one download. start lists the task in its TaskQueue and hands it to the
 * executor. run then sends a start event, gates on VersionChecker, runs the subclass's
 * performDownload, unlists the task and reports the result through a per-task DownloadNotifier.
 * downloadFile streams a URL into a .tmp file, optionally continuing from that file's length, and
 * renames it into place. The CancelSignal is checked between steps and after each chunk, and once
 * it is set no further callbacks are sent.
 */
package app.download;

import com.lb.library.CancelSignal;
import com.lb.library.FileUtils;
import com.lb.library.CloseUtils;
import com.lb.library.Logger;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Executor;

import app.download.version.VersionChecker;

public abstract class DownloadTask implements Runnable {
    // 任务队列
    private TaskQueue queue;

    /**
     * 任务执行线程池
     */
    private final Executor executor;
    /**
     * 中止保护
     */
    private final CancelSignal stopFlag;

    /**
     * 任务状态变更通知器
     */
    protected final DownloadNotifier notifier;
    /**
     * 任务地址
     */
    private String url;
    /**
     * 已下载的字节数
     */
    protected long downloadedBytes;

    private int priority;
    private String tag;

    public DownloadTask(Executor executor) {
        super();
        this.executor = executor;
        notifier = new DownloadNotifier();
        stopFlag = new CancelSignal();
    }

    /**
     * 执行任务
     */
    public void start() {
        if (queue != null) {
            // Listed before execution, so a second enqueue for the same URL finds this task while
            // it is still waiting in the executor.
            queue.add(this);
        }
        executor.execute(this);
    }

    /**
     * 获取状态
     */
    public DownloadNotifier.DispatchMessage getState() {
        return notifier.getMessage();
    }

    /**
     * 获取任务地址
     */
    public String getUrl() {
        return url;
    }

    // 检查任务是否已取消
    protected boolean isStopped() {
        return stopFlag.isCancelled();
    }

    // 执行下载: 返回值将传给FETCHED相关回调函数
    protected abstract int performDownload();

    // 下载文件
    // 返回值为：DownloadNotifier.FETCHED_OK、DownloadNotifier.FETCHED_FAILED
    protected int downloadFile(final String url, String filePath, boolean removeExisting) {
        InputStream input = null;
        RandomAccessFile output = null;
        long fn = 0;
        try {
            File file = new File(filePath + ".tmp");
            URL u = new URL(url);
            URLConnection c = u.openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            if (removeExisting) {
                // 从头下载
                fn = 0;
            } else {
                // 续传
                fn = file.length();
                // Resumes from the bytes already in the .tmp file; for example, a 4000-byte tmp
                // file sends bytes=4000-.
                c.setRequestProperty("range", "bytes=" + fn + "-");
            }
            c.connect();
            // Only HTTP responses are checked here; a code other than 206 means the server ignored
            // the range.
            if (fn > 0 && c instanceof HttpURLConnection
                    && ((HttpURLConnection) c).getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                // The server sent the whole body, so writing starts at offset 0.
                fn = 0;
            }
            if (isStopped())
                return 1;
            FileUtils.prepareFile(file.getAbsolutePath(), removeExisting);
            input = c.getInputStream();
            long count = c.getContentLength();
            // A negative length (size unknown) stays negative; otherwise it becomes the full size.
            // For example, 6000 remaining bytes after a 4000-byte offset give 10000.
            if (count >= 0)
                count += fn;
            output = new RandomAccessFile(file, "rw");
            output.seek(fn);

            byte[] buffer = new byte[1024 * 8];
            int bytesRead;
            // Adds the offset so that progress counts the bytes already on disk, starting at 4000
            // rather than 0 in the example above.
            downloadedBytes += fn;
            while ((bytesRead = input.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
                downloadedBytes += bytesRead;
                // Checked after the write but before notifying, so no progress event follows a
                // stop.
                if (isStopped())
                    break;
                notifyProgress(url, downloadedBytes, count);
            }
            if (isStopped())
                return 1;
            File to = new File(filePath);
            // Until this rename the data sits only under the .tmp name, and isDownloaded tests
            // only the final path.
            FileUtils.prepareFile(filePath, true);
            boolean rename = file.renameTo(to);
            return rename ? 0 : 1;
        } catch (Exception e) {
            Logger.error("BaseDownloadTask", e);
            return 1;
        } finally {
            CloseUtils.close(input);
            CloseUtils.close(output);
        }
    }

    // 通知下载已完成
    protected void notifyFinished(int result) {
        notifier.onFinish(url, result);
    }

    // 通知下载进度
    protected void notifyProgress(String url, long transferred, long count) {
        // Reports this.url, the lookup address, and not the url argument, which is the fetch
        // address.
        notifier.onProgress(this.url, transferred, count);
    }

    // 通知下载已开始
    protected void notifyStarted() {
        notifier.onStart(url);
    }

    /**
     * 设置监听器
     */
    public void setListener(DownloadListener listener) {
        notifier.setListener(listener);
    }

    public void setQueue(TaskQueue queue) {
        this.queue = queue;
    }

    protected void setUrl(String url) {
        this.url = url;
    }

    public void setPriorityAndTag(int priority, String tag) {
        this.priority = priority;
        this.tag = tag;
    }

    /**
     * 执行下载
     */
    @Override
    public void run() {
        if (!isStopped()) {
            notifyStarted();
        }
        int result = VersionChecker.checkVersion(priority, tag);
        // 2 means the given version is lower than the server's, and it is reported as
        // FETCHED_FILE_NOT_EXIST without downloading; 0, a failed check, becomes FETCHED_FAILED.
        if (result == 2) {
            result = DownloadNotifier.FETCHED_FILE_NOT_EXIST;
        } else if (result == 1) {
            result = performDownload();
        } else {
            result = DownloadNotifier.FETCHED_FAILED;
        }
        // The task is unlisted before the finish callback, so a listener that enqueues the same
        // URL again gets a fresh task.
        if (queue != null)
            queue.remove(this);
        if (!isStopped()) {
            notifyFinished(result);
        }
    }

}
