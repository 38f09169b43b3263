package app.media.file.operation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import app.media.file.data.MediaData;
import app.media.file.operation.listener.OperationListener;

/**
 * A file operation over a list of steps (delete, rename, move): run by TaskRunner on a background
 * thread, step by step, with an optional waiting dialog. The listener hears each step start and
 * finish and the completion listener the end, all on the main thread; the completion gets the
 * steps and how many of them worked.
 */
public class Operation implements Runnable {

    /**
     * Hears the end of an operation: the steps and how many of them worked.
     */
    public abstract static class CompletionListener {
        public abstract void onComplete(List<DataItem<? extends MediaData>> data, int resultCode);
    }

    private final Context context;
    private final List<DataItem<? extends MediaData>> items;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OperationDialog dialog;
    private OperationListener listener;
    private CompletionListener completionListener;

    public Operation(Context context, List<DataItem<? extends MediaData>> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<DataItem<? extends MediaData>>() : items;
    }

    public void setDialog(OperationDialog dialog) {
        this.dialog = dialog;
    }

    public void setListener(OperationListener listener) {
        this.listener = listener;
    }

    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public Context getContext() {
        return context;
    }

    public List<DataItem<? extends MediaData>> getItems() {
        return items;
    }

    /**
     * Shows the dialog; called on the main thread before the steps run.
     */
    public void begin() {
        if (dialog != null) {
            dialog.show(context);
        }
    }

    @Override
    public void run() {
        int succeeded = 0;
        for (final DataItem<? extends MediaData> item : items) {
            postAndWait(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStart(context, item);
                    }
                }
            });
            boolean success;
            try {
                success = item.execute(context);
            } catch (Exception e) {
                Log.w("Operation", "step failed: " + e);
                success = false;
            }
            if (success) {
                succeeded++;
            }
            final boolean result = success;
            postAndWait(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFinish(context, item, result);
                    }
                }
            });
        }
        final int resultCode = succeeded;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (completionListener != null) {
                    completionListener.onComplete(items, resultCode);
                }
            }
        });
    }

    /**
     * Runs the task on the main thread and waits for it, so listener calls keep the steps' order.
     */
    private void postAndWait(final Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
            return;
        }
        final Object lock = new Object();
        final boolean[] done = {false};
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    synchronized (lock) {
                        done[0] = true;
                        lock.notifyAll();
                    }
                }
            }
        });
        synchronized (lock) {
            while (!done[0]) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
