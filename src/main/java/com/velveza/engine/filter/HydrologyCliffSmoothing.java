/*
 * Gives water and low land a ceiling equal to their anchor height, then relaxes that ceiling
 * outward over RADIUS passes. Each pass lets the ceiling climb by a rise that grows with the pass
 * number, shrinks toward eroded badlands interiors and costs root two per diagonal step. Two
 * per-thread buffers are swapped between passes. Afterwards, overground cells that are not sources
 * are lowered to the ceiling wherever it reached them; sources and unreached cells keep their
 * heights.
 */
package com.velveza.engine.filter;

import com.velveza.engine.cell.Cell;
import com.velveza.engine.world.biome.BadlandsRegion;
import com.velveza.engine.world.heightmap.Levels;

/**
 * Caps land heights around rivers, lakes, wetlands and low land near rivers so that terrain rises gradually away
 * from the water instead of forming cliffs beside it.
 */
public final class HydrologyCliffSmoothing implements Filter {
    static final int RADIUS = 16;
    static final float SHORE_RISE_PER_BLOCK = 2.5F;
    static final float RISE_ACCELERATION_PER_BLOCK = 0.8F;
    static final float ERODED_BADLANDS_SHORE_RISE_PER_BLOCK = 1.5F;
    static final float ERODED_BADLANDS_RISE_ACCELERATION = 0.4F;

    /**
     * Approximately the square root of two, the length of a diagonal step.
     */
    private static final float DIAGONAL = 1.41421356F;
    /**
     * Marks cells no source has reached; Math.min treats it as larger than any finite ceiling.
     */
    private static final float UNREACHABLE = Float.POSITIVE_INFINITY;

    private final float shoreRise;
    private final float riseAcceleration;
    private final float erodedBadlandsShoreRise;
    private final float erodedBadlandsRiseAcceleration;
    private final float lowlandCeiling;
    private final Levels levels;
    private final ThreadLocal<Buffers> local = ThreadLocal.withInitial(Buffers::new);

    public HydrologyCliffSmoothing(Levels levels) {
        this.levels = levels;
        this.shoreRise = SHORE_RISE_PER_BLOCK * levels.unit;
        this.riseAcceleration = RISE_ACCELERATION_PER_BLOCK * levels.unit;
        this.erodedBadlandsShoreRise = ERODED_BADLANDS_SHORE_RISE_PER_BLOCK * levels.unit;
        this.erodedBadlandsRiseAcceleration = ERODED_BADLANDS_RISE_ACCELERATION * levels.unit;
        this.lowlandCeiling = levels.ground(32);
    }

    @Override
    public void apply(Filterable map, int seedX, int seedZ, int iterations) {
        int width = map.getSize().total;
        int count = width * width;
        Buffers buffers = local.get();
        buffers.ensure(count);
        float[] current = buffers.first;
        float[] next = buffers.second;
        Cell[] cells = map.getBacking();
        boolean hasHydrology = false;
        // The bounding box starts inverted, so the first source found sets both of its ends.
        int minimumSourceX = width;
        int maximumSourceX = -1;
        int minimumSourceY = width;
        int maximumSourceY = -1;

        // Repeated relaxation sweeps propagate each hydrology surface across
        // land. The allowed rise per step grows with every pass, and is
        // gentler inside eroded badlands.
        for (int y = 0; y < width; y++) {
            for (int x = 0; x < width; x++) {
                int i = x + y * width;
                Cell cell = cells[i];
                // Sources start at their anchor height, and every other cell starts unreachable.
                float distance = hydrologyEligible(cell) ? hydrologyAnchor(cell) : UNREACHABLE;
                current[i] = distance;
                next[i] = distance;
                if (Float.isFinite(distance)) {
                    hasHydrology = true;
                    minimumSourceX = Math.min(minimumSourceX, x);
                    maximumSourceX = Math.max(maximumSourceX, x);
                    minimumSourceY = Math.min(minimumSourceY, y);
                    maximumSourceY = Math.max(maximumSourceY, y);
                }
            }
        }
        // Without a source there is nothing to spread, and every height is left unchanged.
        if (!hasHydrology) return;

        for (int iteration = 0; iteration < RADIUS; iteration++) {
            // Each pass spreads at most one block, so the work region grows
            // by one block around the sources' bounding box.
            int x0 = Math.max(1, minimumSourceX - iteration - 1);
            // Clamping to 1 through width - 2 keeps all eight neighbour reads in bounds; a source
            // box spanning x 10..20 covers 9..21 at pass 0 and 6..24 at pass 3.
            int x1 = Math.min(width - 2, maximumSourceX + iteration + 1);
            int y0 = Math.max(1, minimumSourceY - iteration - 1);
            int y1 = Math.min(width - 2, maximumSourceY + iteration + 1);
            // In blocks, the open rise goes from 2.5 at pass 0 to 14.5 at pass 15, and the eroded
            // rise from 1.5 to 7.5.
            float openRise = shoreRise + riseAcceleration * iteration;
            float eroded = erodedBadlandsShoreRise + erodedBadlandsRiseAcceleration * iteration;

            for (int y = y0; y <= y1; y++) {
                int row = y * width;
                for (int x = x0; x <= x1; x++) {
                    int i = row + x;
                    // Starting from the cell's own ceiling means a ceiling can only fall between
                    // passes.
                    float best = current[i];
                    float orthogonal = Math.min(
                        Math.min(current[i - 1], current[i + 1]),
                        Math.min(current[i - width], current[i + width])
                    );
                    float diagonal = Math.min(
                        Math.min(current[i - width - 1], current[i - width + 1]),
                        Math.min(current[i + width - 1], current[i + width + 1])
                    );
                    // A cell with no finite value nearby stays unreachable and skips the rise
                    // lookup.
                    if (!Float.isFinite(best) && !Float.isFinite(orthogonal) && !Float.isFinite(diagonal)) {
                        next[i] = UNREACHABLE;
                        continue;
                    }

                    // The rise comes from the cell being updated, not from the neighbour it is
                    // reached from.
                    float rise = localRise(cells[i], openRise, eroded);
                    float diagonalRise = rise * DIAGONAL;
                    best = Math.min(best, orthogonal + rise);
                    best = Math.min(best, diagonal + diagonalRise);
                    // Writing into the other buffer means every cell in a pass reads the same
                    // previous state.
                    next[i] = best;
                }
            }

            // After the swap, current holds the newest ceilings, which the final loop reads.
            float[] swap = current;
            current = next;
            next = swap;
        }

        for (int i = 0; i < count; i++) {
            Cell cell = cells[i];
            // Sources are never lowered here, and neither are cells that are not overground.
            if (cell == null || hydrologyEligible(cell) || !cell.terrain.isOverground()) continue;
            if (Float.isFinite(current[i])) {
                // Math.min means this step only lowers land and never raises it.
                cell.value = Math.min(cell.value, current[i]);
            }
        }
    }

    /**
     * Non-water sources anchor at their own height. Rivers and lakes anchor at least one block
     * above their surface, using levels.waterLevel when riverWaterLevel is negative and capping at
     * the top block; a surface of 62 gives scale(63).
     */
    private float hydrologyAnchor(Cell cell) {
        if (!cell.terrain.isRiver() && !cell.terrain.isLake()) return cell.value;
        int surface = cell.riverWaterLevel < 0 ? levels.waterLevel : cell.riverWaterLevel;
        int attachedBank = Math.min(levels.worldHeight - 1, surface + 1);
        return Math.max(cell.value, levels.scale(attachedBank));
    }

    /**
     * Rivers, lakes and wetlands always act as sources; other land does too when it lies below the lowland ceiling
     * and its river mask is below 0.98.
     */
    private boolean hydrologyEligible(Cell cell) {
        return cell != null
            && (cell.terrain.isRiver() || cell.terrain.isLake() || cell.terrain.isWetland() || (
                cell.riverMask < 0.98F && cell.value <= lowlandCeiling));
    }

    /**
     * The rise allowed per step at this cell. On dry, non-coastal land it blends toward the eroded badlands rise by
     * the cell's badlands interior strength.
     */
    private static float localRise(Cell cell, float openRise, float erodedRise) {
        if (cell == null || !cell.terrain.isOverground() || cell.terrain.isCoast() || cell.terrain.isWetland()) {
            return openRise;
        }
        float strength = BadlandsRegion.interiorStrength(cell);
        if (strength <= 0F) return openRise;
        // Example: at pass 0 with strength 0.5, the rise is 2.5 + (1.5 - 2.5) * 0.5 = 2 blocks.
        return openRise + (erodedRise - openRise) * strength;
    }

    /**
     * Both arrays only grow and are reallocated together; apply refills every entry it reads
     * before the passes start.
     */
    private static final class Buffers {
        private float[] first = new float[0];
        private float[] second = new float[0];

        private void ensure(int needed) {
            if (first.length >= needed) return;
            first = new float[needed];
            second = new float[needed];
        }
    }
}
