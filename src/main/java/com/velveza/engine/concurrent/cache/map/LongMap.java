package com.velveza.engine.concurrent.cache.map;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.LongFunction;
import java.util.function.Predicate;

/**
 * Keys are primitive longs, so callers pass no boxed Long values.
 */
public interface LongMap<T> {
    /**
     * Calculates the amount of entries
     * @return the amount of entries
     */
    int size();

    /**
     * Clears the map
     */
    void clear();

    /**
     * Removes the value at the given index
     * @param index the index to remove
     */
    void remove(long index);

    /**
     * Removes the value at the given index
     * @param index the index to remove
     * @param removal the removal callback for when an entry is returned
     */
    void remove(long index, Consumer<T> removal);

    /**
     * Removes the values that match the predicate
     * @param predicate the predicate
     * @return the entries removed
     */
    int removeIf(Predicate<T> predicate);

    /**
     * Puts the mapped value at the given index
     * @param index the index
     * @param t the mapped value
     */
    void put(long index, T t);

    /**
     * Gets the value at the given index
     * @param index the index
     * @return the mapped value
     */
    T get(long index);

    /**
     * Computes the value if it is absent
     * @param index the index
     * @param factory the factory
     * @return the mapped value
     */
    T computeIfAbsent(long index, LongFunction<T> factory);

    /**
     * Returns the mapper's result without storing it. The mapper runs after computeIfAbsent has
     * returned, so a locking implementation that does not override this method runs it outside its
     * lock.
     */
    default <V> V map(long index, LongFunction<T> factory, Function<T, V> mapper) {
        return mapper.apply(computeIfAbsent(index, factory));
    }
}
