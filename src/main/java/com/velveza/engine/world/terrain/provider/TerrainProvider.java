package com.velveza.engine.world.terrain.provider;

import com.velveza.engine.cell.Populator;

/**
 * Supplies the land terrain of a world: the populator that gives each land cell its height and
 * terrain type within the regions a RegionConfig describes.
 */
public interface TerrainProvider {
    Populator getPopulator();
}
