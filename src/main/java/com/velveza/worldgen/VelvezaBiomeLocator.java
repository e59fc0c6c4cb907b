/*
 * Searches outward from a centre for a biome, first on a coarse preview grid and then confirming
 * hits against the exact biome source. findMatching asks the bound world context for one square
 * preview grid, walks it in square rings of growing radius clipped to a circle, and hands each
 * cell to inspect. inspect gates the cell with cheap preview lookups, then probes up to nine
 * nearby points with exactMatch and keeps the first one that isSeparateBiomeRegion accepts against
 * the exclusion list. Cancellation is checked between steps and surfaces as a
 * CancellationException, while progress goes to a caller-supplied consumer.
 */
package com.velveza.worldgen;

import com.mojang.datafixers.util.Pair;
import com.velveza.engine.cell.Cell;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_5742;
import net.minecraft.class_6544;
import net.minecraft.class_6880;

/**
 * Chunkless Velveza biome locator.
 * The overview sampler is cancellation-aware so a cancelled search stops
 * early instead of finishing the whole search area.
 */
public final class VelvezaBiomeLocator {
    /**
     * Caps the preview grid at 255 cells per side (2 * 127 + 1); overviewStep widens the grid
     * spacing so that this many rings still reach the requested radius.
     */
    private static final int MAX_OVERVIEW_RADIUS = 127;

    private VelvezaBiomeLocator() {}

    /**
     * position is null when nothing matched; samples counts inspected grid cells, and lastX/lastZ
     * hold the hit's coordinates or else the last visited grid position.
     */
    public record Result(class_2338 position, int samples, int lastX, int lastZ) {
        /**
         * Takes lastX, lastZ, samples in that order, unlike the canonical constructor, which puts
         * samples before the coordinates.
         */
        public static Result notFound(int lastX, int lastZ, int samples) {
            return new Result(null, samples, lastX, lastZ);
        }

        public boolean found() {
            return position != null;
        }
    }

    /** Progress is reported every 64 samples and whenever a distinct region is accepted. */
    public record Progress(int samples, int lastX, int lastZ) {}

    /**
     * Same search as the overload below, with progress updates discarded.
     */
    public static Result find(VelvezaBiomeSource source, class_1966 exactSource,
                              class_2338 center, class_2960 targetId, int[] levels,
                              int block, int maxSamples, int maxRadiusBlocks,
                              List<class_2338> exclude, class_6544.class_6552 sampler,
                              BooleanSupplier cancelled) {
        return find(source, exactSource, center, targetId, levels, block, maxSamples,
                maxRadiusBlocks, exclude, sampler, cancelled, progress -> {});
    }

    /**
     * Matches a biome only when its registry id equals targetId, and lets the source decide from
     * that id whether cave levels are also probed. Throws CancellationException when the thread is
     * interrupted or cancelled returns true during the search.
     */
    public static Result find(VelvezaBiomeSource source, class_1966 exactSource,
                              class_2338 center, class_2960 targetId, int[] levels,
                              int block, int maxSamples, int maxRadiusBlocks,
                              List<class_2338> exclude, class_6544.class_6552 sampler,
                              BooleanSupplier cancelled,
                              Consumer<Progress> progress) {
        Predicate<class_6880<class_1959>> predicate = biome -> matches(biome, targetId);
        Located result = findMatching(source, exactSource, center, predicate,
                source.isCaveBiomeTarget(targetId), levels, block, maxSamples, maxRadiusBlocks,
                exclude, sampler, cancelled, progress);
        // Copies only the candidate's position; the matched holder is dropped here, unlike in
        // findClosest.
        return result.candidate() == null
                ? Result.notFound(result.lastX(), result.lastZ(), result.samples())
                : new Result(result.candidate().position(), result.samples(),
                result.lastX(), result.lastZ());
    }

    /**
     * Runs with an unbounded sample count, no exclusion list and a supplier that never cancels, so
     * only thread interruption stops it early. Returns the first accepted position with its exact
     * holder, or null. First means first in ring order, where a square ring's corners lie farther
     * out than the middle of the next ring's sides.
     */
    public static Pair<class_2338, class_6880<class_1959>> findClosest(
            VelvezaBiomeSource source, class_1966 exactSource, class_2338 center,
            Predicate<class_6880<class_1959>> predicate, int[] levels, int block,
            int maxRadiusBlocks, class_6544.class_6552 sampler) {
        Located result = findMatching(source, exactSource, center, predicate,
                source.isCaveBiomeTarget(predicate), levels, block, Integer.MAX_VALUE,
                maxRadiusBlocks, List.of(), sampler, () -> false, progress -> {});
        Candidate candidate = result.candidate();
        return candidate == null ? null : Pair.of(candidate.position(), candidate.biome());
    }

    /**
     * Returns a Located with the first accepted candidate or null, plus the sample count and last
     * position used for progress and not-found results.
     */
    private static Located findMatching(
            VelvezaBiomeSource source, class_1966 exactSource, class_2338 origin,
            Predicate<class_6880<class_1959>> predicate, boolean caveTarget,
            int[] levels, int block, int maxSamples,
            int maxRadiusBlocks, List<class_2338> exclude, class_6544.class_6552 sampler,
            BooleanSupplier cancelled,
            Consumer<Progress> progress) {
        VelvezaWorldContext context = source.boundContext();
        // Without a bound context, or with a non-positive block size, sample cap or radius,
        // nothing is sampled and no progress is reported; the result sits at the origin with zero
        // samples.
        if (context == null || block <= 0 || maxSamples <= 0 || maxRadiusBlocks <= 0) {
            return new Located(null, 0, origin.method_10263(), origin.method_10260());
        }
        checkCancelled(cancelled);
        // Example: block 32 and radius 6400 give step 52 and ceilDiv(6400, 52) = 124 rings, so the
        // grid is 249 cells wide; block 64 and radius 1000 give step 64 and 16 rings.
        int overviewStep = overviewStep(block, maxRadiusBlocks);
        int overviewRadius = ceilDiv(maxRadiusBlocks, overviewStep);
        // Bounds the ring count to 1..127 before the grid is sized.
        overviewRadius = Math.min(MAX_OVERVIEW_RADIUS,
                Math.max(1, overviewRadius));
        int overviewSide = overviewRadius * 2 + 1;
        // A single preview call covers the whole search area; every ring cell below is read from
        // this array rather than sampled again.
        Cell[] overview = context.samplePreview(
                origin.method_10263(), origin.method_10260(), overviewSide, overviewStep);
        // Re-checked after the preview so a cancel raised while it was built stops the search
        // before any inspection.
        checkCancelled(cancelled);
        int samples = 0;
        int lastX = origin.method_10263();
        int lastZ = origin.method_10260();
        // Squared in long so radii above 46340 do not overflow int.
        long maxDistanceSq = (long) maxRadiusBlocks * maxRadiusBlocks;
        // Rings stop at overviewRadius or once maxSamples cells have been inspected, whichever
        // comes first.
        for (int radius = 0; radius <= overviewRadius && samples < maxSamples; radius++) {
            // Radius 0 is the single centre cell, inspected at the origin position itself,
            // including its Y.
            if (radius == 0) {
                // The grid is row-major with x varying fastest, so the centre cell sits at
                // (overviewRadius, overviewRadius).
                Candidate candidate = inspect(source, exactSource,
                        overview[overviewRadius + overviewRadius * overviewSide],
                        origin,
                        predicate, caveTarget, levels, exclude, sampler, block, origin.method_10263(), origin.method_10260(), maxDistanceSq, cancelled);
                samples++;
                if (candidate != null) {
                    report(progress, samples, candidate.position().method_10263(), candidate.position().method_10260());
                    return new Located(candidate, samples,
                            candidate.position().method_10263(),
                            candidate.position().method_10260());
                }
                report(progress, samples, lastX, lastZ);
                // A miss at the centre still reports progress, so the consumer sees the first
                // sample.
                continue;
            }
            for (int cellZ = -radius; cellZ <= radius && samples < maxSamples; cellZ++) {
                for (int cellX = -radius; cellX <= radius && samples < maxSamples; cellX++) {
                    // Only the perimeter of the square ring is visited: ring r has 8r cells, e.g.
                    // 8 at r=1 and 16 at r=2.
                    if (Math.abs(cellX) != radius && Math.abs(cellZ) != radius) continue;
                    int relativeX = cellX * overviewStep;
                    int relativeZ = cellZ * overviewStep;
                    long distanceSq = (long) relativeX * relativeX
                            + (long) relativeZ * relativeZ;
                    // Corner cells beyond the circular radius are skipped without counting as
                    // samples.
                    if (distanceSq > maxDistanceSq) continue;
                    // Checks cancellation whenever the sample count is a multiple of 64.
                    if ((samples & 63) == 0) checkCancelled(cancelled);
                    int x = origin.method_10263() + relativeX;
                    int z = origin.method_10260() + relativeZ;
                    // Tracks the last visited grid point for the not-found result and for
                    // progress.
                    lastX = x;
                    lastZ = z;
                    // The offset by overviewRadius maps ring coordinates in [-r, r] to array
                    // indices.
                    Cell acceleratedCell = overview[overviewRadius + cellX
                            + (overviewRadius + cellZ) * overviewSide];
                    // Ring cells are inspected at the origin's Y, offset by whole grid steps in x
                    // and z.
                    Candidate candidate = inspect(source, exactSource,
                            acceleratedCell,
                            new class_2338(x, origin.method_10264(), z), predicate,
                            caveTarget, levels,
                            exclude, sampler, block, origin.method_10263(), origin.method_10260(), maxDistanceSq, cancelled);
                    samples++;
                    if (candidate != null) {
                        report(progress, samples, x, z);
                        return new Located(candidate, samples, x, z);
                    }
                    // Periodic progress goes out every 64 samples; a hit is reported immediately
                    // above.
                    if ((samples & 63) == 0) report(progress, samples, x, z);
                }
            }
        }
        // Final report once the rings or the sample cap run out.
        report(progress, samples, lastX, lastZ);
        return new Located(null, samples, lastX, lastZ);
    }

    /**
     * Grid spacing is at least 4, at least the requested block, and at least the radius divided by
     * 127 and rounded up to a multiple of 4. For example, block 8 with radius 2000 gives required
     * 16 and spacing 16.
     */
    static int overviewStep(int requestedBlock, int maxRadiusBlocks) {
        int minimum = Math.max(4, requestedBlock);
        int required = ceilDiv(maxRadiusBlocks, MAX_OVERVIEW_RADIUS);
        return Math.max(minimum, (required + 3) & ~3);
    }

    /**
     * Returns an exact candidate near a grid point, or null. The preview surface biome is tried
     * first. For cave targets, preview and wrapped cave biomes at each level below 8 follow. When
     * exactSource is a different object from source, a wrapped preview at Y 63 is the last gate.
     * Only a cell that passes a gate pays for exact lookups.
     */
    private static Candidate inspect(VelvezaBiomeSource source, class_1966 exactSource,
                                     Cell previewCell,
                                     class_2338 position,
                                     Predicate<class_6880<class_1959>> predicate,
                                     boolean caveTarget,
                                     int[] levels, List<class_2338> exclude,
                                     class_6544.class_6552 sampler, int block,
                                     int centerX, int centerZ,
                                     long maxDistanceSq,
                                     BooleanSupplier cancelled) {
        int biomeX = class_5742.method_33100(position.method_10263());
        int biomeZ = class_5742.method_33100(position.method_10260());
        class_6880<class_1959> previewSurface = source.previewSurfaceBiome(
                previewCell, position.method_10263(), position.method_10260(), sampler);
        boolean possible = matches(previewSurface, predicate);
        if (!possible && caveTarget) {
            for (int level : levels) {
                if (level >= 8) continue;
                int biomeY = class_5742.method_33100(level);
                class_6880<class_1959> generatedBiome = source.previewCaveBiome(
                        biomeX, biomeY, biomeZ, sampler);
                if (matches(generatedBiome, predicate)) { possible = true; break; }
                // The wrapped lookup falls back to the surface preview when the cave preview is
                // null.
                if (exactSource != source
                        && matches(source.previewWrappedBiome(exactSource, biomeX, biomeY, biomeZ,
                        generatedBiome == null ? previewSurface : generatedBiome, sampler), predicate)) {
                    possible = true;
                    break;
                }
            }
        }
        if (!possible && exactSource != source) {
            int biomeY = class_5742.method_33100(63);
            possible = matches(source.previewWrappedBiome(exactSource, biomeX, biomeY, biomeZ, previewSurface, sampler), predicate);
        }
        if (!possible) return null;
        // Narrow the accelerated cell to a concrete generated-biome candidate,
        // then require a clear border so a boundary is not mistaken for a region.
        int refinement = Math.max(4, block / 2);
        // 0 comes first, so the grid point itself is tried before its eight neighbours, with z
        // rows outer and x inner.
        int[] offsets = {0, -refinement, refinement};
        for (int offsetZ : offsets) {
            for (int offsetX : offsets) {
                checkCancelled(cancelled);
                int x = position.method_10263() + offsetX;
                int z = position.method_10260() + offsetZ;
                long dx = (long) x - centerX;
                long dz = (long) z - centerZ;
                // Probes that fall outside the search circle around the original centre are
                // skipped.
                if (dx * dx + dz * dz > maxDistanceSq) continue;
                Candidate exact = exactMatch(exactSource, x, z, predicate, levels, sampler);
                // The first probe that matches exactly and is separate from every excluded
                // position wins; a match that fails separation lets the remaining probes continue.
                if (exact != null && isSeparateBiomeRegion(exactSource, exact.position(), exclude,
                        predicate, levels, sampler, block, cancelled)) return exact;
            }
        }
        return null;
    }

    /**
     * With an empty exclude list every candidate counts as separate. For each excluded position, a
     * candidate within 2 * block fails outright. Otherwise points are sampled along the straight
     * line between the two at block spacing, and the candidate is separate only if a run of
     * consecutive non-matching samples reaches gapSamples.
     */
    private static boolean isSeparateBiomeRegion(class_1966 exactSource, class_2338 candidate,
                                                 List<class_2338> exclude,
                                                 Predicate<class_6880<class_1959>> predicate,
                                                 int[] levels, class_6544.class_6552 sampler,
                                                 int block, BooleanSupplier cancelled) {
        for (class_2338 center : exclude) {
            int deltaX = candidate.method_10263() - center.method_10263();
            int deltaZ = candidate.method_10260() - center.method_10260();
            double distance = Math.sqrt((double) deltaX * deltaX
                    + (double) deltaZ * deltaZ);
            if (distance <= block * 2.0d) return false;
            // Example: block 32 and distance 640 give 20 segments, 19 interior samples and a
            // required gap of 5; distance 100 gives 3 segments and a gap of 1.
            int segments = Math.max(1, (int) (distance / block));
            // Large biomes have natural narrow seams. Allow a few samples before
            // treating a gap as a second requested biome region.
            int gapSamples = Math.max(1, Math.min(10, segments / 4));
            int misses = 0;
            boolean separated = false;
            for (int sampleIndex = 1; sampleIndex < segments; sampleIndex++) {
                checkCancelled(cancelled);
                double progress = sampleIndex / (double) segments;
                int x = (int) (center.method_10263() + deltaX * progress);
                int z = (int) (center.method_10260() + deltaZ * progress);
                // A matching sample resets the run, so scattered misses inside one region never
                // separate it.
                if (exactMatch(exactSource, x, z, predicate, levels, sampler) != null) misses = 0;
                else if (++misses >= gapSamples) { separated = true; break; }
            }
            // Every excluded position must be separated; one failure rejects the candidate.
            if (!separated) return false;
        }
        return true;
    }

    /**
     * Levels are tried in the given order and the first matching one fixes the candidate's Y; an
     * empty array never matches.
     */
    private static Candidate exactMatch(class_1966 source, int blockX, int blockZ,
                                        Predicate<class_6880<class_1959>> predicate,
                                        int[] levels, class_6544.class_6552 sampler) {
        int biomeX = class_5742.method_33100(blockX);
        int biomeZ = class_5742.method_33100(blockZ);
        for (int level : levels) {
            int biomeY = class_5742.method_33100(level);
            var exact = source.method_38109(biomeX, biomeY, biomeZ, sampler);
            if (matches(exact, predicate))
                return new Candidate(new class_2338(blockX, level, blockZ), exact);
        }
        return null;
    }

    /**
     * Holders without a registry key never match an id.
     */
    private static boolean matches(class_6880<class_1959> biome, class_2960 targetId) {
        return biome != null && biome.method_40230()
                .map(key -> key.method_29177().equals(targetId))
                .orElse(false);
    }

    private static boolean matches(class_6880<class_1959> biome,
                                   Predicate<class_6880<class_1959>> predicate) {
        return biome != null && predicate.test(biome);
    }

    /**
     * Rounds up for positive operands, e.g. ceilDiv(1000, 64) = 16.
     */
    private static int ceilDiv(int value, int divisor) {
        return (value + divisor - 1) / divisor;
    }

    private static void report(Consumer<Progress> progress, int samples, int x, int z) {
        progress.accept(new Progress(samples, x, z));
    }

    /**
     * Reads the interrupt flag without clearing it, so the interrupt stays visible to callers
     * after the exception.
     */
    private static void checkCancelled(BooleanSupplier cancelled) {
        if (Thread.currentThread().isInterrupted() || cancelled.getAsBoolean()) {
            throw new CancellationException("Velveza biome locate was cancelled");
        }
    }

    private record Candidate(class_2338 position, class_6880<class_1959> biome) {}

    /**
     * Internal search result; find builds the public Result from it.
     */
    private record Located(Candidate candidate, int samples, int lastX, int lastZ) {}
}
