package com.velveza.engine.world.biome;

import com.velveza.engine.cell.Cell;
import com.velveza.engine.world.biome.type.BiomeType;

/**
 * Finds the eroded badlands regions. A desert region whose region id lies above
 * {@link #ERODED_REGION_ID} becomes eroded badlands, the same split the biome source makes when it
 * picks the desert variant, so the reshaped terrain and the biome agree. These helpers read the
 * cell's climate, so the climate must be applied before they are used.
 */
public final class BadlandsRegion {
    /**
     * Matches the eroded badlands threshold of the biome source's desert split.
     */
    static final float ERODED_REGION_ID = 0.84F;
    /**
     * The region edge runs from 0 on a border to 1 deep inside. Strength is 0 up to the first value
     * and 1 from the second on.
     */
    private static final float EDGE_START = 0.05F;
    private static final float EDGE_END = 0.40F;

    private BadlandsRegion() {
    }

    /**
     * Whether the cell lies in an eroded badlands region.
     */
    public static boolean isEroded(Cell cell) {
        return cell.biome == BiomeType.DESERT && cell.biomeRegionId > ERODED_REGION_ID;
    }

    /**
     * How far inside an eroded badlands region the cell lies, from 0 at its border (and outside
     * it) to 1 in its interior, with a smooth ramp between. For example, edge 0.225 gives 0.5.
     */
    public static float interiorStrength(Cell cell) {
        if (!isEroded(cell)) return 0F;
        float edge = cell.biomeRegionEdge;
        if (edge <= EDGE_START) return 0F;
        if (edge >= EDGE_END) return 1F;
        float t = (edge - EDGE_START) / (EDGE_END - EDGE_START);
        return t * t * (3F - 2F * t);
    }
}
