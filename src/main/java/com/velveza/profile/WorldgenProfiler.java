/*
 * Times named stages by elapsed wall-clock nanoseconds. A caller takes a timestamp from start and
 * later passes it with a stage name to finish, which records only while the profiler flag is on.
 * Per-stage counts, totals and maxima live in one concurrent map shared by every thread. snapshot
 * reports those figures in milliseconds, sorted by stage name, and reset discards them all.
 */
package com.velveza.profile;

import com.velveza.Velveza;
import com.velveza.config.VelvezaConfig;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.LongAccumulator;
import java.util.concurrent.atomic.LongAdder;

/**
 * Cheap stage accounting. Data is collected only while enabled, and every stage has a
 * bounded sample count.
 */
public final class WorldgenProfiler {
    private static final Map<String, MutableStage> STAGES = new ConcurrentHashMap<>();

    private WorldgenProfiler() {}

    public static long start() {
        return System.nanoTime();
    }

    public static void finish(String stage, long startedNanos) {
        if (!VelvezaConfig.PROFILER_ENABLED.get()) return;
        // A start stamp later than the current nanoTime would give a negative duration, so it is
        // clamped to zero instead of reducing the total.
        long elapsed = Math.max(0L, System.nanoTime() - startedNanos);
        STAGES.computeIfAbsent(stage, ignored -> new MutableStage())
            .record(elapsed, VelvezaConfig.PROFILE_SAMPLE_LIMIT.get());
        // The multiplication is in long arithmetic, so 30 seconds gives 30,000,000,000 ns without
        // int overflow. The warning fires even after the stage's sample limit has stopped
        // recording.
        long watchdogNanos = VelvezaConfig.WATCHDOG_SECONDS.get() * 1_000_000_000L;
        if (elapsed >= watchdogNanos) {
            Velveza.LOGGER.warn("Velveza watchdog: stage '{}' took {} ms (warning only)",
                stage, elapsed / 1_000_000L);
        }
    }

    public static List<StageSnapshot> snapshot() {
        return STAGES.entrySet().stream()
            .map(entry -> entry.getValue().snapshot(entry.getKey()))
            .sorted(Comparator.comparing(StageSnapshot::stage))
            .toList();
    }

    public static void reset() {
        STAGES.clear();
    }

    public record StageSnapshot(String stage, long count, double totalMillis,
                                 double averageMillis, double maxMillis) {}

    private static final class MutableStage {
        private final AtomicLong count = new AtomicLong();
        private final LongAdder total = new LongAdder();
        /**
         * Seeded with zero, so a stage with no recorded samples reports a maximum of 0 ms.
         */
        private final LongAccumulator max = new LongAccumulator(Long::max, 0L);

        private void record(long nanos, int sampleLimit) {
            long next;
            // Reserves a sample slot by compare-and-set before touching the total or maximum.
            // Concurrent callers therefore never push the count past the limit. Once the limit is
            // reached, later durations are dropped entirely rather than being added to the total
            // alone.
            do {
                long current = count.get();
                if (current >= sampleLimit) return;
                next = current + 1L;
            } while (!count.compareAndSet(next - 1L, next));
            total.add(nanos);
            max.accumulate(nanos);
        }

        private StageSnapshot snapshot(String stage) {
            long sampleCount = count.get();
            long totalNanos = total.sum();
            // For example, 5,000,000 ns over 4 samples gives 5.0 ms total and 1.25 ms average. A
            // zero count yields 0.0 instead of dividing by zero.
            double avg = sampleCount == 0 ? 0.0D : totalNanos / 1_000_000.0D / sampleCount;
            return new StageSnapshot(stage, sampleCount, totalNanos / 1_000_000.0D, avg,
                max.get() / 1_000_000.0D);
        }
    }
}
