/*
 * Biome searches run as cancellable tasks on one shared daemon worker thread. They are keyed by an
 * owner object in a concurrent map, so each owner has at most one registered search, and starting
 * another cancels the earlier one. A finished task removes its own entry only if it is still the
 * one registered for its owner. Server stop cancels these searches together with the structure
 * searches and logs the combined count.
 */
package com.velveza.compat;

import com.velveza.Velveza;
import com.velveza.worldgen.VelvezaBiomeLocator;
import com.velveza.worldgen.VelvezaChunkGenerator;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_6544;

/**
 * Runs compass-driven Velveza biome searches off-thread and tracks them so a server stop can cancel them.
 */
public final class VelvezaCompassSearchService {

    /**
     * Holds each owner's latest task; entries leave through cancel, cancelAll or the task's own
     * completion.
     */
    private static final Map<Object, Future<?>> ACTIVE = new ConcurrentHashMap<>();
    /**
     * One thread means searches run one at a time in submission order, and a task cancelled while
     * still queued returns at once when the worker reaches it.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new SearchThreadFactory());

    private VelvezaCompassSearchService() {}

    public static boolean supports(class_3218 level) {
        return level.method_14178().method_12129() instanceof VelvezaChunkGenerator;
    }

    public static Future<VelvezaBiomeLocator.Result> findBiome(
            Object owner,
            class_3218 level,
            class_2338 origin,
            class_2960 target,
            int[] yValues,
            int sampleSpace,
            int maxSamples,
            int maxRadius,
            List<class_2338> previousPositions) {
        // Same search with progress reports discarded.
        return findBiome(owner, level, origin, target, yValues, sampleSpace, maxSamples, maxRadius, previousPositions, progress -> {});
    }

    public static Future<VelvezaBiomeLocator.Result> findBiome(
            Object owner,
            class_3218 level,
            class_2338 origin,
            class_2960 target,
            int[] yValues,
            int sampleSpace,
            int maxSamples,
            int maxRadius,
            List<class_2338> previousPositions,
            Consumer<VelvezaBiomeLocator.Progress> progress) {
        // The instanceof pattern also binds the generator, so the task can call locateBiome on it.
        if (level.method_14178().method_12129() instanceof VelvezaChunkGenerator generator) {
            // The random state is read here on the calling thread and captured, rather than
            // fetched later by the worker.
            class_6544.class_6552 randomState = level.method_14178().method_41248().method_42371();
            // The y array and previous positions are copied so later caller changes cannot reach
            // the running search. cancel(true) interrupts the worker, and the locator sees that
            // through the isInterrupted check.
            SearchFuture task = new SearchFuture(
                    owner,
                    () -> generator.locateBiome(
                            origin,
                            target,
                            yValues.clone(),
                            sampleSpace,
                            maxSamples,
                            maxRadius,
                            List.copyOf(previousPositions),
                            randomState,
                            () -> Thread.currentThread().isInterrupted(),
                            progress));
            // Registering before execute means the entry exists before the task can finish and run
            // done.
            Future<?> replaced = ACTIVE.put(owner, task);
            if (replaced != null) {
                replaced.cancel(true);
            }
            EXECUTOR.execute(task);
            return task;
        }
        throw new IllegalArgumentException("Biome locate service requires a Velveza chunk generator");
    }

    public static void cancel(Object owner) {
        // Removing first leaves nothing for the task's own conditional remove in done.
        Future<?> task = ACTIVE.remove(owner);
        if (task != null) {
            task.cancel(true);
        }
    }

    public static void cancelAll() {
        // Cancelling runs done, which may remove entries while this loop runs; clear then empties
        // whatever remains.
        ACTIVE.values().forEach(task -> task.cancel(true));
        ACTIVE.clear();
    }

    public static void onServerStopping() {
        // The size is taken before cancelling, and the structure support's returned count is added
        // to it.
        int active = ACTIVE.size();
        cancelAll();
        active += VelvezaStructureSearchSupport.cancelAll();
        if (active > 0) {
            Velveza.LOGGER.info("Cancelled {} Velveza compass search task(s) before world save", active);
        }
    }

    private static final class SearchFuture extends FutureTask<VelvezaBiomeLocator.Result> {
        private final Object owner;

        private SearchFuture(Object owner, Callable<VelvezaBiomeLocator.Result> callable) {
            super(callable);
            this.owner = owner;
        }

        @Override
        protected void done() {
            // The two-argument remove deletes only while the map still points at this task, so a
            // replaced task finishing late cannot evict its successor.
            ACTIVE.remove(owner, this);
        }
    }

    private static final class SearchThreadFactory implements ThreadFactory {
        private final AtomicInteger sequence = new AtomicInteger();

        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "Velveza Compass Search-" + sequence.incrementAndGet());
            // Daemon threads do not keep the JVM alive at shutdown.
            thread.setDaemon(true);
            // FutureTask captures exceptions thrown by the search itself, so only failures outside
            // that reach this handler.
            thread.setUncaughtExceptionHandler((failedThread, error) ->
                    Velveza.LOGGER.error("Unhandled Velveza compass search failure", error));
            return thread;
        }
    }
}
