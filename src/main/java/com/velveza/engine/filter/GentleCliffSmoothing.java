/*
 * Copies every height into a per-thread input buffer and computes changes into an output buffer,
 * reading only the untouched inputs, then writes the results back, so the outcome does not depend
 * on scan order. Only dry cells at least RADIUS from the edge can change. Null cells read as
 * height 0 but are never written.
 */
package com.velveza.engine.filter;

import com.velveza.engine.cell.Cell;
import com.velveza.engine.world.heightmap.Levels;

/**
 * Conservatively relieves steep local relief among dry land cells. Where the neighbourhood within {@link #RADIUS}
 * blocks shows enough relief, each height is moved a fraction toward a distance-weighted neighbourhood average, and
 * the correction is bounded in both directions.
 */
public final class GentleCliffSmoothing implements Filter {
    static final int RADIUS = 3;
    static final float MIN_RELIEF_BLOCKS = 10F;
    static final float MAX_LOWER_BLOCKS = 2F;
    static final float MAX_RAISE_BLOCKS = 1F;

    private static final float STRENGTH = 0.20F;

    private final float minimumRelief;
    private final float maximumLowering;
    private final float maximumRaise;
    /**
     * Each thread keeps its own buffer pair, so concurrent calls on one instance never share
     * arrays.
     */
    private final ThreadLocal<Buffers> local = ThreadLocal.withInitial(Buffers::new);

    public GentleCliffSmoothing(Levels levels) {
        // The block counts are converted to height units by multiplying them by levels.unit.
        this.minimumRelief = MIN_RELIEF_BLOCKS * levels.unit;
        this.maximumLowering = MAX_LOWER_BLOCKS * levels.unit;
        this.maximumRaise = MAX_RAISE_BLOCKS * levels.unit;
    }

    @Override
    public void apply(Filterable map, int seedX, int seedZ, int iterations) {
        int width = map.getSize().total;
        int count = width * width;
        Buffers buffers = local.get();
        buffers.ensure(count);
        Cell[] cells = map.getBacking();

        for (int i = 0; i < count; i++) {
            Cell cell = cells[i];
            buffers.input[i] = cell == null ? 0F : cell.value;
            buffers.output[i] = buffers.input[i];
        }

        // Starting RADIUS in from each edge keeps every neighbour index inside the array.
        for (int y = RADIUS; y < width - RADIUS; y++) {
            for (int x = RADIUS; x < width - RADIUS; x++) {
                int i = x + y * width;
                Cell cell = cells[i];
                if (!isDryLand(cell)) continue;

                float neighbourhoodMinimum = buffers.input[i];
                float neighbourhoodMaximum = neighbourhoodMinimum;
                // The centre counts with weight 4, against 0.5 for direct neighbours and 0.1 for
                // those at distance squared 9.
                float weightedSum = neighbourhoodMinimum * 4F;
                float weightSum = 4F;
                for (int dy = -RADIUS; dy <= RADIUS; dy++) {
                    for (int dx = -RADIUS; dx <= RADIUS; dx++) {
                        if (dx == 0 && dy == 0) continue;
                        int distanceSquared = dx * dx + dy * dy;
                        // Limits the window to a disc: (2,2), with distance squared 8, is kept,
                        // while (3,1), with 10, is skipped.
                        if (distanceSquared > RADIUS * RADIUS) continue;
                        int n = i + dx + dy * width;
                        Cell neighbour = cells[n];
                        // Wet or null neighbours affect neither the relief range nor the average.
                        if (!isDryLand(neighbour)) continue;

                        float value = buffers.input[n];
                        neighbourhoodMinimum = Math.min(neighbourhoodMinimum, value);
                        neighbourhoodMaximum = Math.max(neighbourhoodMaximum, value);
                        float weight = 1F / (1F + distanceSquared);
                        weightedSum += value * weight;
                        weightSum += weight;
                    }
                }

                if (neighbourhoodMaximum - neighbourhoodMinimum < minimumRelief) continue;
                float original = buffers.input[i];
                float spikeHeight = Math.max(original - neighbourhoodMinimum, neighbourhoodMaximum - original);
                // The full range must reach minimumRelief, and the centre must lie at least half
                // of it from the lower or the upper extreme.
                if (spikeHeight < minimumRelief * 0.5F) continue;

                float average = weightedSum / weightSum;
                float proposed = STRENGTH * (average - original);
                // Example: an average 15 blocks below proposes -3 blocks, which is clamped to -2;
                // raises stop at 1 block.
                proposed = Math.max(-maximumLowering, Math.min(maximumRaise, proposed));
                buffers.output[i] = original + proposed;
            }
        }

        for (int i = 0; i < count; i++) {
            Cell cell = cells[i];
            if (cell != null) cell.value = buffers.output[i];
        }
    }

    private static boolean isDryLand(Cell cell) {
        return cell != null
            && cell.terrain.isOverground()
            && !cell.terrain.isCoast()
            && !cell.terrain.isWetland()
            && !cell.terrain.isSubmerged();
    }

    /**
     * Both arrays only grow and are reallocated together when a larger area arrives; apply
     * overwrites every entry it reads.
     */
    private static final class Buffers {
        private float[] input = new float[0];
        private float[] output = new float[0];

        private void ensure(int count) {
            if (input.length >= count) return;
            input = new float[count];
            output = new float[count];
        }
    }
}
