package com.velveza.engine.world.terrain.populator;

import com.velveza.engine.cell.Cell;
import com.velveza.engine.world.terrain.Terrain;
import com.velveza.noise.Module;

/**
 * A terrain populator whose base height and variance are each multiplied by a factor. For
 * example, base 0.25, variance 0.2, baseScale 1 and verticalScale 2 give 0.65.
 */
public class ScaledPopulator extends TerrainPopulator {
    private final float baseScale;
    private final float verticalScale;

    public ScaledPopulator(Terrain type, Module base, Module variance, float baseScale, float verticalScale,
                           float weight) {
        super(type, base, variance, weight);
        this.baseScale = baseScale;
        this.verticalScale = verticalScale;
    }

    @Override
    public void apply(Cell cell, float x, float z) {
        cell.value = base.getValue(0, x, z) * baseScale + variance.getValue(0, x, z) * verticalScale;
        cell.terrain = type;
    }
}
