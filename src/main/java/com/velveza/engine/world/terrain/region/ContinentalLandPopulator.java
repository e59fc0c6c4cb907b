package com.velveza.engine.world.terrain.region;

import com.velveza.engine.cell.Cell;
import com.velveza.engine.cell.Populator;
import com.velveza.engine.world.heightmap.Levels;
import com.velveza.noise.util.NoiseUtil;

/**
 * Applies broad continent elevation while preserving the existing terrain shape.
 *
 * <p>The rise is derived from the relief above ground level expressed by the wrapped
 * terrain and from the broad continental identity, scaled into the range between a
 * clamped base height and the top of the heightmap.</p>
 */
public final class ContinentalLandPopulator implements Populator {
    private static final float TERRAIN_HEIGHT_MULTIPLIER = 1.2F;

    private final Populator terrain;
    private final float ground;
    private final float baseRange;
    private final float terrainRange;

    public ContinentalLandPopulator(Populator terrain, Levels levels, int baseHeight) {
        this.terrain = terrain;
        this.ground = levels.ground;
        // Clamping baseHeight to 0..128 keeps the continental rise within a bounded number of
        // levels, even when the setting is negative or very large.
        this.baseRange = levels.scale(Math.max(0, Math.min(128, baseHeight)));
        // Relief gets the headroom left above ground plus base rise. It is floored at zero so a
        // high ground plus base cannot invert terrain. Example: ground 0.25 and baseRange 0.25
        // give terrainRange 0.5.
        this.terrainRange = Math.max(0.0F, 1.0F - ground - baseRange);
    }

    @Override
    public void apply(Cell cell, float x, float z) {
        terrain.apply(cell, x, z);
        // Only relief above ground counts. Wrapped output below ground flattens to ground plus the
        // base rise.
        float terrainNoise = Math.max(0.0F, cell.value - ground);
        float baseNoise = NoiseUtil.clamp(cell.continentId, 0.0F, 1.0F);
        // The 1.2 multiplier can push peaks past terrainRange, and the final clamp caps them at 1.
        // Example: ground 0.25, base 0.25, range 0.5, cell 0.45, continentId 1 gives 0.25 + 0.25 +
        // 0.5 * 0.2 * 1.2 = 0.62.
        cell.value = NoiseUtil.clamp(ground + baseRange * baseNoise
                + terrainRange * terrainNoise * TERRAIN_HEIGHT_MULTIPLIER, 0.0F, 1.0F);
    }
}
