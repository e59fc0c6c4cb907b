package com.velveza.engine.concurrent;

import java.util.function.Consumer;

/**
 * Holds one value for its whole life. Closing runs the reset action on the value, so the next user
 * finds it clean.
 */
public class SimpleResource<T> implements Resource<T> {
    private final T value;
    private final Consumer<T> reset;

    public SimpleResource(T value, Consumer<T> reset) {
        this.value = value;
        this.reset = reset;
    }

    @Override
    public T get() {
        return value;
    }

    @Override
    public void close() {
        reset.accept(value);
    }
}
