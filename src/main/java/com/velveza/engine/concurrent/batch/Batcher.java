package com.velveza.engine.concurrent.batch;

import com.velveza.engine.concurrent.cache.SafeCloseable;

/**
 * Batcher manages a batch system for executing multiple related tasks
 */
public interface Batcher extends SafeCloseable {

    /**
     * Sets the amount of workers.
     * @param i the new size
     */
    void size(int i);

    /**
     * Submits a runnable to this batcher system.
     * @param runnable the runnable task
     */
    void submit(Runnable runnable);

    /**
     * Submits a batch task. By default it is submitted as a plain runnable.
     * @param task the task to submit
     */
    default void submit(BatchTask task) {
        // The cast selects submit(Runnable); without it this call resolves to this same method and
        // recurses forever. setNotifier is never called on this path.
        submit((Runnable) task);
    }
}
