package com.velveza.engine.concurrent;

/**
 * A borrowed value that is handed back when closed, usually with try-with-resources.
 */
public interface Resource<T> extends AutoCloseable {
    /**
     * The borrowed value. It must not be used after close.
     */
    T get();

    /**
     * Hands the value back. No checked exception is thrown.
     */
    @Override
    void close();
}
