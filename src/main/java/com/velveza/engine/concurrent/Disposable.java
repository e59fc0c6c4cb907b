package com.velveza.engine.concurrent;

public interface Disposable {
    /**
     * Disposes of this data structure.
     */
    void dispose();

    /**
     * Receives the object that has just been disposed.
     */
    public interface Listener<T> {
        void onDispose(T disposed);
    }
}
