package com.velveza.engine.concurrent.batch;

/**
 * Thrown when a batched task cannot complete. It is unchecked, so batch callers need not declare
 * it.
 */
public class BatchTaskException extends RuntimeException {

    public BatchTaskException(String message) {
        super(message);
    }
}
