/*
 * An Executor that runs every task, in the order posted, on one HandlerThread started on first use
 * at urgent-audio priority. Each command becomes a PriorityRunnable (plain commands get priority
 * -1), is kept in a queue until it finishes and is posted to the thread's Handler. Submitting a
 * prioritized task cancels queued prioritized tasks with an equal or lower value, so they are
 * skipped when their turn comes; unprioritized tasks are never cancelled this way. queueLock
 * guards the queue and handlerLock guards the lazy thread start.
 */
package app.player.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import com.lb.library.Logger;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

public class PriorityThreadPool implements Executor, PriorityRunnable.FinishListener
{
    private Handler                   handler;
    private final byte[]              handlerLock = new byte[0];
    private final byte[]              queueLock   = new byte[0];
    private final List<PriorityRunnable> queue;

    public PriorityThreadPool()
    {
        queue = new LinkedList<>();
    }

    private void startThread()
    {
        HandlerThread playerThread = new HandlerThread("PlayerThread", Process.THREAD_PRIORITY_URGENT_AUDIO)
        {
            @Override
            public void run()
            {
                if (Logger.DEBUG)
                    Log.d(PriorityThreadPool.class.getSimpleName(), "PlayerThread " + Thread.currentThread().getId() + ": start");
                super.run();
                if (Logger.DEBUG)
                    Log.d(PriorityThreadPool.class.getSimpleName(), "PlayerThread " + Thread.currentThread().getId() + ": end");
            }
        };
        playerThread.start();
        synchronized (handlerLock)
        {
            // getLooper() waits until the new thread's looper exists, so the handler is bound
            // before anything is posted.
            handler = new Handler(playerThread.getLooper());
        }
    }

    @Override
    public void onTaskFinished(PriorityRunnable runnable)
    {
        synchronized (queueLock)
        {
            // Called after every run, cancelled or not, so the queue holds only tasks not yet
            // finished.
            queue.remove(runnable);
        }
    }

    @Override
    public void execute(Runnable command)
    {
        PriorityRunnable priorityRunnable;
        if (command instanceof PriorityRunnable)
        {
            priorityRunnable = (PriorityRunnable) command;
        } else
        {
            priorityRunnable = new PriorityRunnable(-1, command);
        }
        priorityRunnable.setCallback(this);
        synchronized (queueLock)
        {
            // a prioritized task cancels queued prioritized tasks of equal or lower priority value
            if (priorityRunnable.getPriority() != -1)
            {
                for (PriorityRunnable runnable : queue)
                {
                    if (runnable.getPriority() != -1)
                    {
                        // Example: with queued priorities 2 and 5, a new task of priority 3
                        // cancels the 2, while the 5 and any -1 tasks still run. A task already
                        // running when cancelled still completes.
                        if (runnable.getPriority() <= priorityRunnable.getPriority())
                        {
                            runnable.cancel();
                        }
                    }
                }
            }
            queue.add(priorityRunnable);
        }

        synchronized (handlerLock)
        {
            // The check and the start share handlerLock, so concurrent first calls start only one
            // thread.
            if (handler == null)
                startThread();
            handler.post(priorityRunnable);
        }
    }
}
