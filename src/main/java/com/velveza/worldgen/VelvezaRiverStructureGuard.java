/*
 * Decides whether a structure is rejected because river water lies under or around it at about
 * foundation height. Both checks sample a grid over an area with spacing of width / 16 rounded up,
 * read a river flag and water height per column through a ColumnLookup, and count columns within
 * 12 blocks vertically of the foundation. shouldReject covers the inset footprint and needs max(3,
 * 20% of samples) hits; shouldRejectNearRiver covers the box grown by the clearance and needs
 * three hits within a circular distance. The context-backed entry points open a ContextColumns
 * that caches chunk readers and closes them when the check returns.
 */
package com.velveza.worldgen;

import com.velveza.engine.cell.Cell;
import com.velveza.engine.tile.chunk.ChunkReader;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1923;
import net.minecraft.class_2893;
import net.minecraft.class_3195;
import net.minecraft.class_3341;
import net.minecraft.class_3449;
import net.minecraft.class_3790;
import net.minecraft.class_6908;

/** Rejects structures whose footprint stands on or near river water. */
public final class VelvezaRiverStructureGuard {
    // Blocks trimmed from each edge of a footprint wider than four blocks.
    private static final int FOOTPRINT_INSET = 1;
    // Samples per axis are capped; at least three river hits are required.
    private static final int MAX_SAMPLES_PER_AXIS = 16;
    private static final int MIN_RIVER_SAMPLES = 3;
    // Fraction of footprint samples that must be river to reject.
    private static final double MIN_RIVER_COVERAGE = 0.20d;
    /**
     * A river column counts only when its water height is within this many blocks of the
     * foundation Y, above or below.
     */
    private static final int SURFACE_HEIGHT_TOLERANCE = 12;
    // Long, narrow boxes are treated as connectors and never rejected.
    private static final int CONNECTOR_MAX_WIDTH = 6;
    private static final int CONNECTOR_MIN_LENGTH = 10;
    // Distance around the box that is checked for river water.
    private static final int RIVER_CLEARANCE = 12;
    /**
     * Fixed hit count for the near-river check, independent of how many points are sampled.
     */
    private static final int MIN_NEARBY_RIVER_SAMPLES = 3;
    private VelvezaRiverStructureGuard() {}
    /**
     * try-with-resources closes every chunk reader opened while sampling, also when sampling
     * throws.
     */
    static boolean shouldReject(VelvezaWorldContext context, class_3341 box, int foundationY) {
        try (ContextColumns columns = new ContextColumns(context)) {
            return shouldReject(box, foundationY, columns);
        }
    }

    /** Reject a non-aquatic, non-jigsaw surface structure start that has river
     *  water near its foundation height within the clearance around its bounds. */
    static boolean shouldRejectStart(VelvezaWorldContext context, class_3449 start) {
        class_3195 structure = start.method_16656();
        class_3341 bounds = start.method_14969();
        // Returns false for other generation steps and for connector-shaped bounds before the tag
        // and piece scans run.
        if (structure.method_41616() != class_2893.class_2895.field_13173
                || isLikelyConnector(bounds)) return false;
        // Counts as aquatic when any entry of the structure's method_41607 set carries tag
        // class_6908.field_36509.
        boolean waterStructure = structure.method_41607().method_40239()
                .anyMatch(entry -> entry.method_40220(class_6908.field_36509));
        // Counts as jigsaw when any piece is a class_3790.
        boolean jigsaw = start.method_14963().stream()
                .anyMatch(class_3790.class::isInstance);
        if (!isEligibleSurfaceStructure(
                structure.method_41616(), waterStructure, jigsaw, bounds)) return false;
        // The foundation is taken one below the bounds' method_35416 value.
        int foundationY = bounds.method_35416() - 1;
        try (ContextColumns columns = new ContextColumns(context)) {
            return shouldRejectNearRiver(bounds, foundationY, columns);
        }
    }
    static boolean shouldReject(class_3341 box, int foundationY, ColumnLookup columns) {
        if (isLikelyConnector(box)) return false;
        int minX = insetMinimum(box.method_35415(), box.method_35418());
        int maxX = insetMaximum(box.method_35415(), box.method_35418());
        int minZ = insetMinimum(box.method_35417(), box.method_35420());
        int maxZ = insetMaximum(box.method_35417(), box.method_35420());
        // Example: a 20 by 20 box is inset to 18 blocks per axis and spaced 2 apart, giving 10 by
        // 10 = 100 samples and max(3, 20) = 20 required hits; a 3 by 3 box keeps its edges, steps
        // by 1 and needs 3 of 9.
        int stepX = sampleStep(maxX - minX + 1);
        int stepZ = sampleStep(maxZ - minZ + 1);
        int sampleCount = sampleCount(minX, maxX, stepX)
                * sampleCount(minZ, maxZ, stepZ);
        // Reject only when enough footprint samples are river water close to
        // the foundation height.
        int requiredHits = Math.max(
                MIN_RIVER_SAMPLES,
                (int) Math.ceil(sampleCount * MIN_RIVER_COVERAGE));
        int hits = 0;
        for (int z = minZ; z <= maxZ; z = nextSample(z, maxZ, stepZ)) {
            for (int x = minX; x <= maxX; x = nextSample(x, maxX, stepX)) {
                RiverColumn column = columns.sample(x, z);
                // Returns as soon as the hit count reaches the threshold, so later columns are not
                // read.
                if (column.river()
                        && Math.abs(foundationY - column.waterY())
                        <= SURFACE_HEIGHT_TOLERANCE
                        && ++hits >= requiredHits) return true;
                // nextSample clamps to the far edge so that edge is always sampled; this break
                // ends the row there, since stepping again would stay on the edge forever.
                if (x == maxX) break;
            }
            if (z == maxZ) break;
        }
        return false;
    }

    /** Reject a box when enough river columns near its foundation height lie
     *  within the clearance distance of it. */
    static boolean shouldRejectNearRiver(
            class_3341 box, int foundationY, ColumnLookup columns) {
        if (isLikelyConnector(box)) return false;
        // Example: a box spanning 0..9 on an axis is scanned from -12 to 21, 34 blocks, in steps
        // of 3.
        int minX = box.method_35415() - RIVER_CLEARANCE;
        int maxX = box.method_35418() + RIVER_CLEARANCE;
        int minZ = box.method_35417() - RIVER_CLEARANCE;
        int maxZ = box.method_35420() + RIVER_CLEARANCE;
        int stepX = sampleStep(maxX - minX + 1);
        int stepZ = sampleStep(maxZ - minZ + 1);
        int hits = 0;
        for (int z = minZ; z <= maxZ; z = nextSample(z, maxZ, stepZ)) {
            for (int x = minX; x <= maxX; x = nextSample(x, maxX, stepX)) {
                int dx = distanceToRange(x, box.method_35415(), box.method_35418());
                int dz = distanceToRange(z, box.method_35417(), box.method_35420());
                // Only points within a Euclidean distance of 12 from the box count, so the corners
                // of the grown area are ignored.
                if (dx * dx + dz * dz <= RIVER_CLEARANCE * RIVER_CLEARANCE) {
                    RiverColumn column = columns.sample(x, z);
                    if (column.river()
                            && Math.abs(foundationY - column.waterY()) <= SURFACE_HEIGHT_TOLERANCE
                            && ++hits >= MIN_NEARBY_RIVER_SAMPLES) return true;
                }
                if (x == maxX) break;
            }
            if (z == maxZ) break;
        }
        return false;
    }
    /** Long, narrow boxes are treated as connectors. */
    static boolean isLikelyConnector(class_3341 box) {
        // Example: 4 by 20 is a connector; 6 by 10 is not, since 10 is less than twice 6.
        int width = box.method_35414();
        int length = box.method_14663();
        int narrow = Math.min(width, length);
        int wide = Math.max(width, length);
        return narrow <= CONNECTOR_MAX_WIDTH
                && wide >= CONNECTOR_MIN_LENGTH
                && wide >= narrow * 2;
    }

    /** Whether a structure in this generation step that is neither aquatic,
     *  jigsaw nor a connector is subject to the river check. */
    static boolean isEligibleSurfaceStructure(
            class_2893.class_2895 step, boolean waterStructure,
            boolean jigsawStructure, class_3341 box) {
        return step == class_2893.class_2895.field_13173
                && !waterStructure
                && !jigsawStructure
                && !isLikelyConnector(box);
    }

    private static int insetMinimum(int min, int max) {
        // Footprints wider than 4 lose one block on each side: 0..19 becomes 1..18, while 0..3 is
        // kept.
        return max - min + 1 > 4 ? min + FOOTPRINT_INSET : min;
    }
    private static int insetMaximum(int min, int max) {
        return max - min + 1 > 4 ? max - FOOTPRINT_INSET : max;
    }
    private static int sampleStep(int width) {
        // Spacing never drops below 1: width 18 gives 2, width 34 gives 3.
        return Math.max(1, (int) Math.ceil(width / (double) MAX_SAMPLES_PER_AXIS));
    }
    private static int sampleCount(int min, int max, int step) {
        // Counts the points from min stepping by step, plus the clamped last point at max; (1, 18,
        // 2) gives 10.
        return ((max - min + step - 1) / step) + 1;
    }
    private static int nextSample(int current, int max, int step) {
        return Math.min(max, current + step);
    }

    private static int distanceToRange(int value, int min, int max) {
        // Zero inside the range, else the gap to the nearer end: 15 against 0..9 gives 6.
        return value < min ? min - value : value > max ? value - max : 0;
    }

    @FunctionalInterface
    interface ColumnLookup {
        RiverColumn sample(int x, int z);
    }
    record RiverColumn(boolean river, int waterY) {}

    /**
     * Caches one ChunkReader per chunk, opened on first use and closed together by close.
     */
    private static final class ContextColumns implements ColumnLookup, AutoCloseable {
        private final VelvezaWorldContext context;
        private final Map<Long, ChunkReader> readers = new HashMap<>();

        private ContextColumns(VelvezaWorldContext context) {
            this.context = context;
        }

        @Override
        public RiverColumn sample(int x, int z) {
            // The arithmetic shift floors negative coordinates too, so x = -1 maps to chunk -1.
            int chunkX = x >> 4;
            int chunkZ = z >> 4;
            long key = class_1923.method_8331(chunkX, chunkZ);
            ChunkReader reader = readers.computeIfAbsent(
                    key, ignored -> context.openChunk(chunkX, chunkZ));
            Cell cell = context.sample(reader, x, z);
            // The river flag comes from the cell's terrain; the water height is derived from the
            // cell and its surface height.
            int terrainY = context.surfaceHeight(cell);
            int waterY = VelvezaChunkGenerator.surfaceWaterHeight(cell, terrainY);
            return new RiverColumn(cell.terrain.isRiver(), waterY);
        }

        @Override
        public void close() {
            readers.values().forEach(ChunkReader::close);
            // Clearing after closing keeps a second close from closing the same readers again.
            readers.clear();
        }
    }
}
