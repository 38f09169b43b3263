package com.lb.library;

/**
 * A flag that one thread sets to ask work running on another thread to stop. Once cancelled it
 * stays cancelled.
 */
public class CancelSignal {

    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
