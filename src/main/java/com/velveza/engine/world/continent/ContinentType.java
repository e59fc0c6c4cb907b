package com.velveza.engine.world.continent;

/**
 * Selects how continents are laid out.
 */
public enum ContinentType {
    /**
     * Continents built from a noise cell grid, as the continent generator in the simple package
     * does. This is the layout used when the terrain overhaul is off.
     */
    MULTI,
    /**
     * Land plates grown from jittered cells by the cellular continent generator. The terrain
     * overhaul selects this layout.
     */
    CELLULAR
}
