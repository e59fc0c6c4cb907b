package com.velveza.engine.world.terrain.provider;

import com.velveza.engine.cell.Populator;
import com.velveza.engine.world.GeneratorContext;
import com.velveza.engine.world.heightmap.RegionConfig;

/**
 * Creates a terrain provider from a generator context, region config and terrain populator.
 */
public interface TerrainProviderFactory {
    TerrainProvider create(GeneratorContext context, RegionConfig region, Populator terrainPopulator);
}
