/*
 * Hands out two executors built once when the class loads. One is a cached pool that starts
 * threads on demand and reuses idle ones. The other is a single worker that runs its tasks one at
 * a time in the order they were submitted. Both get their threads from a naming factory that marks
 * each thread as a daemon, so the threads never keep the JVM alive.
 */
package com.lb.library.handler;

import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background thread pools of the app: a shared pool for independent work and a single thread for
 * work that must run in order.
 */
public class TaskExecutor {

    private static final ExecutorService pool = Executors.newCachedThreadPool(new NamedFactory("task"));
    private static final ExecutorService single = Executors.newSingleThreadExecutor(new NamedFactory("task-single"));

    public static Executor getInstance() {
        return pool;
    }

    public static Executor getSingleExecutor() {
        return single;
    }

    /**
     * A thread with no looper gets null from myLooper, so it counts as not main.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static class NamedFactory implements ThreadFactory {
        private final AtomicInteger count = new AtomicInteger();
        private final String name;

        NamedFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Each factory has its own counter starting at 0, so threads are named task-1, task-2
            // and so on, and task-single-1.
            Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}
