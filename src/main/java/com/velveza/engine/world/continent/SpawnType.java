package com.velveza.engine.world.continent;

/**
 * Selects where the search for the world spawn starts.
 */
public enum SpawnType {
    /**
     * The search starts at the centre of the continent nearest to the world origin, so players
     * start on land.
     */
    CONTINENT_CENTER,
    /**
     * The search starts at block 0, 0.
     */
    WORLD_ORIGIN
}
