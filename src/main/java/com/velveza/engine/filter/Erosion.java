package com.velveza.engine.filter;

import com.velveza.engine.cell.Cell;
import com.velveza.engine.settings.FilterSettings;
import com.velveza.engine.world.heightmap.Levels;

import java.util.Arrays;

/**
 * Wears dry land down where it is steeper than loose rock can rest, and settles the material at
 * the foot of the slope.
 *
 * <p>Each pass takes, from every cell standing more than {@link #TALUS_BLOCKS} per block above a
 * lower neighbour, a share of its largest excess and hands it to those neighbours in proportion to
 * their own excess, so no material is lost. Afterwards a cell's erosion is what it lost and its
 * sediment what it gained, both normalised like its height, so 1 / 256 is one block in a
 * 256-high world. Cells under an erosion mask, and cells that are not dry land, neither give nor
 * take material.</p>
 *
 * <p>A pass reaches one cell further than the last, so with no more passes than the border is
 * wide every inner cell comes out as it would in any other tile.</p>
 */
public final class Erosion implements Filter {
    /**
     * The steepest rise loose rock rests at, in blocks per block, about 27 degrees.
     */
    static final float TALUS_BLOCKS = 0.5F;
    /**
     * The share of a cell's largest excess moved in one pass. At most half keeps a cell from
     * ending below the neighbour it gave to.
     */
    private static final float RATE = 0.25F;
    private static final int[] DX = {-1, 0, 1, -1, 1, -1, 0, 1};
    private static final int[] DZ = {-1, -1, -1, 0, 0, 1, 1, 1};
    private static final float[] DISTANCE = {1.4142135F, 1F, 1.4142135F, 1F, 1F, 1.4142135F, 1F, 1.4142135F};

    private final float talus;
    private final float ground;
    private final int passes;
    /**
     * Each thread gets its own buffers, so parallel apply calls never share arrays. The buffers
     * only ever grow.
     */
    private final ThreadLocal<Buffers> local = ThreadLocal.withInitial(Buffers::new);

    public Erosion(Levels levels, FilterSettings settings) {
        this.talus = TALUS_BLOCKS * levels.unit;
        this.ground = levels.ground;
        this.passes = Math.max(1, settings.erosionIterations);
    }

    @Override
    public void apply(Filterable map, int seedX, int seedZ, int iterations) {
        int width = map.getSize().total;
        int count = width * width;
        Cell[] cells = map.getBacking();
        Buffers buffers = local.get();
        buffers.ensure(count);
        float[] heights = buffers.heights;
        float[] delta = buffers.delta;
        float[] excess = buffers.excess;
        for (int i = 0; i < count; i++) {
            heights[i] = cells[i].value;
            buffers.erodible[i] = isErodible(cells[i]);
        }

        int total = Math.min(map.getSize().border, passes * Math.max(1, iterations));
        for (int pass = 0; pass < total; pass++) {
            Arrays.fill(delta, 0, count, 0F);
            // The outer ring has no full neighbourhood, so it only receives.
            for (int z = 1; z < width - 1; z++) {
                for (int x = 1; x < width - 1; x++) {
                    int i = x + z * width;
                    if (!buffers.erodible[i]) continue;
                    float sum = 0F, largest = 0F;
                    for (int k = 0; k < 8; k++) {
                        excess[k] = excess(buffers, heights[i], i + DX[k] + DZ[k] * width, k);
                        sum += excess[k];
                        largest = Math.max(largest, excess[k]);
                    }
                    if (largest <= 0F) continue;
                    float moved = largest * RATE;
                    delta[i] -= moved;
                    for (int k = 0; k < 8; k++) delta[i + DX[k] + DZ[k] * width] += moved * excess[k] / sum;
                }
            }
            // Every cell reads the heights of the same pass, so the scan order does not matter.
            for (int i = 0; i < count; i++) heights[i] += delta[i];
        }

        for (int i = 0; i < count; i++) {
            if (!buffers.erodible[i]) continue;
            Cell cell = cells[i];
            float change = heights[i] - cell.value;
            cell.value = heights[i];
            if (change < 0F) cell.erosion -= change;
            else cell.sediment += change;
        }
    }

    /**
     * How far the neighbour in direction k lies below the talus slope from height, or 0.
     */
    private float excess(Buffers buffers, float height, int n, int k) {
        if (!buffers.erodible[n]) return 0F;
        return Math.max(0F, height - buffers.heights[n] - talus * DISTANCE[k]);
    }

    private boolean isErodible(Cell cell) {
        return !cell.erosionMask
            && cell.value >= ground
            && cell.terrain.isOverground()
            && !cell.terrain.isCoast()
            && !cell.terrain.isWetland();
    }

    private static final class Buffers {
        private float[] heights = new float[0];
        private float[] delta = new float[0];
        private boolean[] erodible = new boolean[0];
        /** The excess towards each of the eight neighbours of the cell being worn. */
        private final float[] excess = new float[8];

        private void ensure(int count) {
            if (heights.length >= count) return;
            heights = new float[count];
            delta = new float[count];
            erodible = new boolean[count];
        }
    }
}
