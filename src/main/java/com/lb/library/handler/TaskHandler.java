package com.lb.library.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

/**
 * Posted tasks run on the main thread, whatever thread posts them.
 */
public class TaskHandler extends Handler {

    private static final TaskHandler instance = new TaskHandler();
    private static int nextKey;
    private static final SparseArray<String> keyMap = new SparseArray<>();

    private TaskHandler() {
        super(Looper.getMainLooper());
    }

    public static synchronized void cancel(String id) {
        int what = keyFor(id);
        keyMap.remove(what);
        instance.removeMessages(what);
    }

    public static synchronized void replaceDelayed(String id, Runnable task, long delayMillis) {
        int what = keyFor(id);
        // Pending tasks with this id are dropped, so only the newest runs.
        instance.removeMessages(what);
        Message message = instance.obtainMessage(what, task);
        instance.sendMessageDelayed(message, delayMillis);
    }

    public static synchronized void postDelayed(String id, Runnable task, long delayMillis) {
        int what = keyFor(id);
        Message message = instance.obtainMessage(what, task);
        instance.sendMessageDelayed(message, delayMillis);
    }

    /**
     * null always maps to -2; other ids get 0, 1, 2 and so on. Ids are compared with equals, so an
     * id built anew finds the key of an equal one.
     */
    private static int keyFor(String id) {
        int key;
        if (id == null) {
            key = -2;
        } else {
            int i = keyMap.size() - 1;
            while (i >= 0 && !id.equals(keyMap.valueAt(i))) {
                i--;
            }
            if (i == -1) {
                key = nextKey++;
                keyMap.put(key, id);
            } else {
                key = keyMap.keyAt(i);
            }
        }
        return key;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj != null && (msg.obj instanceof Runnable)) {
            ((Runnable) msg.obj).run();
        }
        // The mapping is dropped once no task of the id is pending, so the id's next use gets a
        // fresh key while cancel still reaches a task posted again under the same id.
        synchronized (TaskHandler.class) {
            if (!hasMessages(msg.what)) {
                keyMap.remove(msg.what);
            }
        }
    }
}
