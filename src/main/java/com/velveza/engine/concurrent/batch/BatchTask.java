package com.velveza.engine.concurrent.batch;

/**
 * A batch task functions like a Runnable but batches may optionally give a notifier to mark a batch as done.
 */
public interface BatchTask extends Runnable {
    interface Notifier {
        void markDone();
    }

    /**
     * Does nothing, for tasks whose completion nobody tracks.
     */
    Notifier NONE = () -> {};

    /**
     * The parent batcher may set the notifier.
     * @param notifier the notifier
     */
    void setNotifier(Notifier notifier);
}
