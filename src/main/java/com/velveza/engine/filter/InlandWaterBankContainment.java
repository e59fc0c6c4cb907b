package com.velveza.engine.filter;

import com.velveza.engine.cell.Cell;
import com.velveza.engine.world.heightmap.Levels;

/**
 * Raises dry, non-coastal land within {@link #RADIUS} blocks of a river or lake up to ground level, so the
 * inland waterline is contained by its banks. Coastal, wetland and submerged cells are excluded, and hollows
 * lower than a shallow dimple below ground are left as they are.
 */
public final class InlandWaterBankContainment implements Filter {
    static final int RADIUS = 3;

    private final float minimumBankHeight;
    private final float shallowDimpleFloor;
    /**
     * A per-thread flag array. It is replaced and stored back only when too small, so it never
     * shrinks.
     */
    private final ThreadLocal<boolean[]> local = ThreadLocal.withInitial(() -> new boolean[0]);

    public InlandWaterBankContainment(Levels levels) {
        this.minimumBankHeight = levels.ground;
        // Cells more than 1.25 units below ground count as hollows and are not raised.
        this.shallowDimpleFloor = minimumBankHeight - levels.unit * 1.25F;
    }

    @Override
    public void apply(Filterable map, int seedX, int seedZ, int iterations) {
        int width = map.getSize().total;
        int count = width * width;
        boolean[] water = local.get();
        if (water.length < count) {
            water = new boolean[count];
            local.set(water);
        }
        Cell[] cells = map.getBacking();
        // Water flags are all filled before any height changes.
        for (int i = 0; i < count; i++) {
            Cell cell = cells[i];
            water[i] = cell != null && (cell.terrain.isRiver() || cell.terrain.isLake());
        }

        // A RADIUS-wide margin keeps neighbour indexes in range, so border cells are never raised.
        for (int y = RADIUS; y < width - RADIUS; y++) {
            int row = y * width;
            for (int x = RADIUS; x < width - RADIUS; x++) {
                int i = row + x;
                Cell cell = cells[i];
                if (!isDryBank(cell) || cell.value >= minimumBankHeight) continue;
                // Deeper hollows are left untouched.
                if (cell.value < shallowDimpleFloor) continue;
                if (!nearWater(water, i, width)) continue;

                // Set exactly to ground level: a cell 1 unit below ground rises by 1 unit.
                cell.value = minimumBankHeight;
            }
        }
    }

    private static boolean isDryBank(Cell cell) {
        return cell != null
            && cell.terrain.isOverground()
            && !cell.terrain.isCoast()
            && !cell.terrain.isWetland()
            && !cell.terrain.isSubmerged();
    }

    private static boolean nearWater(boolean[] water, int i, int width) {
        for (int dy = -RADIUS; dy <= RADIUS; dy++) {
            for (int dx = -RADIUS; dx <= RADIUS; dx++) {
                int distanceSquared = dx * dx + dy * dy;
                // A disc of radius 3 around the cell, excluding the centre.
                if (distanceSquared == 0 || distanceSquared > RADIUS * RADIUS) continue;
                if (water[i + dx + dy * width]) return true;
            }
        }
        return false;
    }
}
