/*
 * Contract for building a Rivermap at an x, z position from a seed; binding a heightmap does
 * nothing unless an implementation overrides it.
 */
package com.velveza.engine.world.rivermap;

import com.velveza.engine.world.heightmap.Heightmap;

public interface RiverGenerator {
    default void bindHeightmap(Heightmap heightmap) {}

    Rivermap generateRivers(int x, int z, long seed);
}
