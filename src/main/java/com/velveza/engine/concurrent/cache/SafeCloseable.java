package com.velveza.engine.concurrent.cache;

/**
 * A closeable that may be closed, no exceptions thrown.
 */
public interface SafeCloseable extends AutoCloseable {
    /**
     * Closes this closeable. No exception is thrown.
     */
    @Override
    void close();

    /**
     * Closing it does nothing.
     */
    SafeCloseable NONE = () -> {};
}
