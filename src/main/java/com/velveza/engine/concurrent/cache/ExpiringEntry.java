package com.velveza.engine.concurrent.cache;

/**
 * A closeable expiring entry. Such entries are not guaranteed to be cleared until the cache is closed
 */
public interface ExpiringEntry {
    /**
     * The timestamp
     * @return the timestamp
     */
    long getTimestamp();

    /**
     * Called when this entry is cleared. This is not guaranteed to be called because the cache may never
     * close.
     */
    default void close() {}
}
