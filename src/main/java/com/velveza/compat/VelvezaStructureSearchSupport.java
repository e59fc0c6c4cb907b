/*
 * Lets a structure search on a Velveza level pause at a candidate chunk until that chunk has been
 * scheduled and generated asynchronously, rather than blocking. Each owner object gets a State in
 * a weak map, and each State holds at most one pending chunk future. The caller polls
 * awaitCandidate until it returns true, and forget or cancelAll cancel any outstanding futures.
 */
package com.velveza.compat;

import com.velveza.Velveza;
import com.velveza.mixin.accessor.ServerChunkCacheInvoker;
import com.velveza.worldgen.VelvezaChunkGenerator;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.class_1923;
import net.minecraft.class_2791;
import net.minecraft.class_2806;
import net.minecraft.class_3195;
import net.minecraft.class_3215;
import net.minecraft.class_3218;
import net.minecraft.class_6833;
import net.minecraft.class_6874;
import net.minecraft.class_9259;

/**
 * Tracks, per structure locator, the asynchronous preparation of candidate chunks on
 * Velveza worlds.
 */
public final class VelvezaStructureSearchSupport {
    /**
     * Weak keys let a finished search owner be collected, and every access synchronizes on the
     * map.
     */
    private static final Map<Object, State> STATES = new WeakHashMap<>();

    private VelvezaStructureSearchSupport() {
    }

    /**
     * Returns true when the search may continue now. Returns false while the candidate chunk is
     * still being prepared, and the caller should ask again. Non-Velveza levels always continue.
     */
    public static boolean awaitCandidate(
        Object owner,
        class_3218 level,
        class_1923 chunkPos,
        class_6874 placement,
        List<class_3195> structures
    ) {
        if (!(level.method_14178().method_12129() instanceof VelvezaChunkGenerator)) {
            return true;
        }

        // An answer of field_36239 for any structure lets the search continue at once. Any answer
        // other than field_36240 marks the chunk as needed, and if every answer is field_36240 no
        // chunk is loaded.
        boolean requiresChunk = false;
        for (class_3195 structure : structures) {
            class_6833 presence =
                level.method_27056().method_39783(chunkPos, structure, placement, false);
            if (presence == class_6833.field_36239) {
                return true;
            }
            if (presence != class_6833.field_36240) {
                requiresChunk = true;
            }
        }
        if (!requiresChunk) {
            return true;
        }

        // The State is polled while the map lock is held, so concurrent callers for different
        // owners wait for each other here.
        synchronized (STATES) {
            return STATES.computeIfAbsent(owner, ignored -> new State())
                .await(level, chunkPos);
        }
    }

    public static void forget(Object owner) {
        synchronized (STATES) {
            State state = STATES.remove(owner);
            if (state != null) {
                state.cancel();
            }
        }
    }

    /**
     * Cancels every pending future, empties the map and returns how many owners were tracked.
     */
    public static int cancelAll() {
        synchronized (STATES) {
            int count = STATES.size();
            STATES.values().forEach(State::cancel);
            STATES.clear();
            return count;
        }
    }

    private static final class State {
        /**
         * Long.MIN_VALUE means no pending or completed chunk.
         */
        private long pendingKey = Long.MIN_VALUE;
        private long completedKey = Long.MIN_VALUE;
        private CompletableFuture<class_9259<class_2791>> future;

        private boolean await(class_3218 level, class_1923 chunkPos) {
            long requestedKey = chunkPos.method_8324();
            // Asking again for the chunk that just completed returns true at once, without
            // scheduling it again.
            if (requestedKey == completedKey) {
                return true;
            }
            // A request for a different chunk cancels the old future without interrupting it and
            // starts over.
            if (future != null && requestedKey != pendingKey) {
                future.cancel(false);
                future = null;
            }
            if (future == null) {
                class_3215 chunks = level.method_14178();
                // Scheduled through a mixin accessor on the chunk cache with status field_16423.
                future = ((ServerChunkCacheInvoker) chunks).velveza$scheduleChunk(
                    chunkPos.field_9181,
                    chunkPos.field_9180,
                    class_2806.field_16423,
                    true
                );
                pendingKey = requestedKey;
            }
            // Still running, so the caller must poll again.
            if (!future.isDone()) {
                return false;
            }
            // A failed result or an exception is only logged and the search still continues, so
            // one bad chunk cannot stall it.
            try {
                class_9259<class_2791> result = future.join();
                if (!result.method_57122()) {
                    Velveza.LOGGER.warn(
                        "Could not asynchronously prepare structure candidate {}: {}",
                        chunkPos,
                        result.method_57129()
                    );
                }
            } catch (CompletionException error) {
                Velveza.LOGGER.warn(
                    "Asynchronous structure candidate preparation failed for {}",
                    chunkPos,
                    error.getCause()
                );
            }
            future = null;
            completedKey = requestedKey;
            pendingKey = Long.MIN_VALUE;
            return true;
        }

        private void cancel() {
            if (future != null) {
                future.cancel(false);
                future = null;
            }
        }
    }
}
