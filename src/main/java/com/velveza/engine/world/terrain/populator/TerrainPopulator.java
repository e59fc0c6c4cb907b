package com.velveza.engine.world.terrain.populator;

import com.velveza.engine.cell.Cell;
import com.velveza.engine.cell.Populator;
import com.velveza.engine.world.terrain.Terrain;
import com.velveza.noise.Module;

/**
 * Writes one terrain type into a cell: the height is the base land height plus the terrain's
 * variance, and the terrain is this type.
 */
public class TerrainPopulator implements Populator {
    protected final Terrain type;
    protected final Module base;
    protected final Module variance;
    private final float weight;

    public TerrainPopulator(Terrain type, Module base, Module variance, float weight) {
        this.type = type;
        this.base = base;
        this.variance = variance;
        this.weight = weight;
    }

    /**
     * How often this terrain is picked relative to the others; 0 or less means never.
     */
    public float getWeight() {
        return weight;
    }

    public Terrain getType() {
        return type;
    }

    @Override
    public void apply(Cell cell, float x, float z) {
        // Both modules carry their own seeds, so they are sampled with 0.
        cell.value = base.getValue(0, x, z) + variance.getValue(0, x, z);
        cell.terrain = type;
    }
}
