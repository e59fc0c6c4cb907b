// Stand-in for DataFixerUpper's DataResult (com.mojang.serialization), written for this project: the members the mod calls.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * The outcome of decoding or encoding: either a value or an error message. The message is built
 * only when someone reads it, so callers can hand over a supplier that formats lazily.
 */
public final class DataResult<R> {
    private final R value;
    private final Supplier<String> message;

    private DataResult(R value, Supplier<String> message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    public <R2> DataResult<R2> map(Function<? super R, ? extends R2> function) {
        if (message != null) return error(message);
        return success(function.apply(value));
    }

    public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> function) {
        if (message != null) return error(message);
        return function.apply(value);
    }

    /** The value on success, or empty on an error. */
    public Optional<R> result() {
        return message == null ? Optional.ofNullable(value) : Optional.empty();
    }

    /** Returns the value, or throws an IllegalStateException carrying the error message. */
    public R getOrThrow() {
        if (message != null) throw new IllegalStateException(message.get());
        return value;
    }

    boolean isError() {
        return message != null;
    }

    /** The error message, or null on success. */
    String errorMessage() {
        return message == null ? null : message.get();
    }

    /** Rewrites the error message, for example to name the field it came from. A success is unchanged. */
    DataResult<R> mapError(UnaryOperator<String> function) {
        if (message == null) return this;
        Supplier<String> original = message;
        return error(() -> function.apply(original.get()));
    }

    @Override
    public String toString() {
        return message == null ? "DataResult.success[" + value + "]" : "DataResult.error[" + message.get() + "]";
    }
}
