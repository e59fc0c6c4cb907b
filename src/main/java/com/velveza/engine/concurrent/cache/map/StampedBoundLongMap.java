package com.velveza.engine.concurrent.cache.map;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;

import java.util.concurrent.locks.StampedLock;
import java.util.function.Consumer;
import java.util.function.LongFunction;
import java.util.function.Predicate;

/**
 * A LongMap holding at most a fixed number of entries. Adding a key to a full map first removes
 * the oldest entry, so it suits caches whose values can be rebuilt. Reads share the lock and
 * writes hold it alone.
 */
public class StampedBoundLongMap<T> implements LongMap<T> {
    /**
     * Keeps insertion order, so the first entry is always the oldest one.
     */
    private final Long2ObjectLinkedOpenHashMap<T> map;
    private final StampedLock lock = new StampedLock();
    private final int capacity;

    public StampedBoundLongMap(int capacity) {
        // A capacity below 1 could not hold the entry just added, so it counts as 1.
        this.capacity = Math.max(1, capacity);
        this.map = new Long2ObjectLinkedOpenHashMap<>(this.capacity);
    }

    @Override
    public int size() {
        long stamp = lock.readLock();
        try {
            return map.size();
        } finally {
            lock.unlockRead(stamp);
        }
    }

    @Override
    public void clear() {
        long stamp = lock.writeLock();
        try {
            map.clear();
        } finally {
            lock.unlockWrite(stamp);
        }
    }

    @Override
    public void remove(long index) {
        long stamp = lock.writeLock();
        try {
            map.remove(index);
        } finally {
            lock.unlockWrite(stamp);
        }
    }

    @Override
    public void remove(long index, Consumer<T> removal) {
        long stamp = lock.writeLock();
        try {
            T value = map.remove(index);
            // The callback runs under the lock, and only when an entry was actually removed.
            if (value != null) removal.accept(value);
        } finally {
            lock.unlockWrite(stamp);
        }
    }

    @Override
    public int removeIf(Predicate<T> predicate) {
        long stamp = lock.writeLock();
        try {
            int before = map.size();
            var it = map.values().iterator();
            while (it.hasNext()) if (predicate.test(it.next())) it.remove();
            // The removed count is the size difference.
            return before - map.size();
        } finally {
            lock.unlockWrite(stamp);
        }
    }

    @Override
    public void put(long index, T t) {
        long stamp = lock.writeLock();
        try {
            insert(index, t);
        } finally {
            lock.unlockWrite(stamp);
        }
    }

    @Override
    public T get(long index) {
        long stamp = lock.readLock();
        try {
            return map.get(index);
        } finally {
            lock.unlockRead(stamp);
        }
    }

    /**
     * The factory runs outside the lock, so it may itself use this map, and a slow factory does
     * not block other callers. Two threads missing the same key may both run the factory; the
     * first value stored wins and both callers receive it.
     */
    @Override
    public T computeIfAbsent(long index, LongFunction<T> factory) {
        long stamp = lock.readLock();
        try {
            T value = map.get(index);
            if (value != null) return value;
        } finally {
            lock.unlockRead(stamp);
        }

        T created = factory.apply(index);
        stamp = lock.writeLock();
        try {
            T value = map.get(index);
            if (value != null) return value;
            // A null result is handed back but not stored, as in Map.computeIfAbsent.
            if (created != null) insert(index, created);
            return created;
        } finally {
            lock.unlockWrite(stamp);
        }
    }

    /**
     * Must be called with the write lock held. Replacing an existing key keeps its place in the
     * eviction order.
     */
    private void insert(long index, T value) {
        if (!map.containsKey(index)) {
            while (map.size() >= capacity) map.removeFirst();
        }
        map.put(index, value);
    }
}
