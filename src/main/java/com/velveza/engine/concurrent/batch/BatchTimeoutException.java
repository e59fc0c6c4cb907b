package com.velveza.engine.concurrent.batch;

/**
 * A Batch Timeout exception is thrown when a task submitted with a timeout takes too long to complete.
 */
public class BatchTimeoutException extends BatchTaskException {

    /**
     * Holds only a message; no cause is attached.
     */
    public BatchTimeoutException(String message) {
        super(message);
    }
}
