/*
 * Turns a task's start, progress and finish events into DispatchMessage objects. A shared
 * main-looper Handler delivers each one to the current listener, so listener callbacks run on the
 * main thread. Each event replaces the stored latest message. setListener replays that message to
 * a newly attached listener, which lets a late caller pick up the current state. A null listener
 * drops events without queuing them.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class DownloadNotifier implements DownloadListener {

    /**
     * Result codes passed to onFinish; DownloadTask returns the literal values 0 and 1 for the
     * first two.
     */
    public static final int FETCHED_OK = 0;
    public static final int FETCHED_FAILED = 1;
    public static final int FETCHED_FILE_NOT_EXIST = 2;

    // 监听器
    private DownloadListener listener;
    // 最新的消息
    private DispatchMessage message;

    /**
     * 消息分发主线程handler
     */
    private static final MainThreadHandler mainHandler = new MainThreadHandler();

    /**
     * 通知下载进度
     */
    public synchronized void onProgress(String url, long downloadedBytes, long totalBytes) {
        // Synchronized with setListener, so the latest message and the listener it carries are
        // replaced together.
        message = DispatchMessage.progressMessage(listener, url, downloadedBytes, totalBytes);
        message.send();
    }

    /**
     * 通知下载开始
     */
    public synchronized void onStart(String url) {
        message = DispatchMessage.startMessage(listener, url);
        message.send();
    }

    /**
     * 通知下载完毕
     */
    public synchronized void onFinish(String url, int result) {
        message = DispatchMessage.finishMessage(listener, url, result);
        message.send();
    }

    /**
     * 获取最新的消息
     */
    public DispatchMessage getMessage() {
        return message;
    }

    /**
     * 设置监听器，并同步当前状态
     */
    public synchronized void setListener(DownloadListener listener) {
        this.listener = listener;
        // Reassigns the listener on the stored object instead of building a new message. A
        // delivery of that object already queued on the handler also reaches the new listener, and
        // a null listener turns that pending delivery into a no-op.
        if (message != null) {
            message.listener = listener;
            // send does nothing when the new listener is null, which is what TaskQueue.cancelAll
            // passes.
            message.send();
        }
    }

    // 消息分发的主线程handler
    private static class MainThreadHandler extends Handler {

        MainThreadHandler() {
            // Bound to the main looper, so handleMessage runs on the main thread whichever
            // download thread called send.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.what carries the DispatchMessage type and msg.obj carries the message itself;
            // the listener is read at delivery time, not at send time.
            switch (msg.what) {
                case DispatchMessage.TYPE_START: {
                    DispatchMessage m = (DispatchMessage) msg.obj;
                    if (m.listener != null) {
                        m.listener.onStart(m.url);
                    }
                    break;
                }
                case DispatchMessage.TYPE_PROGRESS: {
                    DispatchMessage m = (DispatchMessage) msg.obj;
                    if (m.listener != null) {
                        m.listener.onProgress(m.url, m.downloaded, m.total);
                    }
                    break;
                }
                case DispatchMessage.TYPE_FINISH: {
                    DispatchMessage m = (DispatchMessage) msg.obj;
                    if (m.listener != null) {
                        m.listener.onFinish(m.url, m.code);
                    }
                    break;
                }
            }
        }

    }

    // 消息分发
    public static class DispatchMessage {
        static final int TYPE_START = 1;
        static final int TYPE_PROGRESS = 2;
        static final int TYPE_FINISH = 3;

        private int type;

        private DownloadListener listener;
        private String url;
        private long downloaded;
        private long total;
        private int code;

        static DispatchMessage finishMessage(DownloadListener listener, String url, int code) {
            DispatchMessage message = new DispatchMessage();
            message.listener = listener;
            message.url = url;
            message.code = code;
            message.type = TYPE_FINISH;
            return message;
        }

        static DispatchMessage progressMessage(DownloadListener listener, String url, long downloaded, long total) {
            DispatchMessage message = new DispatchMessage();
            message.listener = listener;
            message.url = url;
            message.downloaded = downloaded;
            message.total = total;
            message.type = TYPE_PROGRESS;
            return message;
        }

        static DispatchMessage startMessage(DownloadListener listener, String url) {
            DispatchMessage message = new DispatchMessage();
            message.listener = listener;
            message.url = url;
            message.type = TYPE_START;
            return message;
        }

        public boolean isFinish() {
            return type == TYPE_FINISH;
        }

        /**
         * 分发消息
         */
        public void send() {
            // Wraps this object itself as msg.obj, so field changes made after sending are seen
            // when the handler runs.
            if (listener != null)
                mainHandler.obtainMessage(type, this).sendToTarget();
        }
    }

}
