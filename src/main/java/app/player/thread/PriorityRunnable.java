/*
 * A unit of work for PriorityThreadPool that carries a priority and a cancel flag. Its work is the
 * wrapped task, runTask() overridden by a subclass, or both, with the wrapped task first. run()
 * skips the work once cancelled but always notifies the callback, so the pool removes the task
 * from its queue either way.
 */
package app.player.thread;

import android.util.Log;

import com.lb.library.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class PriorityRunnable implements Runnable
{
    private final int          priority;
    private final Runnable     task;
    private FinishListener     callback;
    /**
     * Atomic because execute() on a submitting thread cancels tasks while run() reads the flag on
     * the player thread.
     */
    private final AtomicBoolean cancelled;

    public PriorityRunnable(int priority)
    {
        this(priority, null);
    }

    public PriorityRunnable(int priority, Runnable task)
    {
        this.priority = priority;
        this.task = task;
        this.cancelled = new AtomicBoolean(false);
    }

    public void cancel()
    {
        cancelled.set(true);
    }

    public void runTask()
    {
    }

    public int getPriority()
    {
        return priority;
    }

    public boolean isCancelled()
    {
        return cancelled.get();
    }

    public void setCallback(FinishListener callback)
    {
        this.callback = callback;
    }

    @Override
    public final void run()
    {
        if (!isCancelled())
        {
            if (task != null)
                task.run();
            runTask();
        }
        if (callback != null)
            callback.onTaskFinished(this);
        if (Logger.DEBUG)
            Log.d(PriorityRunnable.class.getSimpleName(), "PlayerThread " + Thread.currentThread().getId() + ": priority " + priority + " end");
    }

    interface FinishListener
    {
        void onTaskFinished(PriorityRunnable runnable);
    }
}
