/*
 * Wraps a fastutil Long2ObjectOpenHashMap keyed by primitive longs so that each LongMap operation
 * runs inside one synchronized block on the map instance itself. Callbacks passed to remove,
 * removeIf and computeIfAbsent run while that lock is held.
 */
package com.velveza.engine.concurrent.cache.map;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.function.Consumer;
import java.util.function.LongFunction;
import java.util.function.Predicate;

public class SynchronizedLongMap<T> implements LongMap<T> {
    private final Long2ObjectOpenHashMap<T> map;
    private final Object lock;

    public SynchronizedLongMap(int size) {
        this.map = new Long2ObjectOpenHashMap<>(size);
        // Locking on this lets outside code synchronize on the same map instance to group several
        // calls into one atomic step.
        this.lock = this;
    }

    @Override
    public int size() {
        synchronized (lock) {
            return map.size();
        }
    }

    @Override
    public void clear() {
        synchronized (lock) {
            map.clear();
        }
    }

    @Override
    public void remove(long index) {
        synchronized (lock) {
            map.remove(index);
        }
    }

    @Override
    public void remove(long index, Consumer<T> removal) {
        synchronized (lock) {
            var t = map.remove(index);
            // The callback runs only when a value was actually removed, so an absent key leaves it
            // uncalled.
            if (t != null) {
                removal.accept(t);
            }
        }
    }

    @Override
    public int removeIf(Predicate<T> predicate) {
        synchronized (lock) {
            var before = map.size();
            var it = map.long2ObjectEntrySet().fastIterator();
            while (it.hasNext()) if (predicate.test(it.next().getValue())) it.remove();
            // The removed count is the size difference: 10 entries with 3 matching returns 3.
            return before - map.size();
        }
    }

    @Override
    public void put(long x, T t) {
        synchronized (lock) {
            map.put(x, t);
        }
    }

    @Override
    public T get(long x) {
        synchronized (lock) {
            return map.get(x);
        }
    }

    @Override
    public T computeIfAbsent(long x, LongFunction<T> func) {
        synchronized (lock) {
            return map.computeIfAbsent(x, func);
        }
    }
}
