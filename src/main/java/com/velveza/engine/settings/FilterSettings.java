/*
 * Holds the switches for the tile filters and the number of erosion passes. Gson fills these
 * public fields from the filters section of a preset, and keys left out keep their field defaults.
 * The settings editor shows each field's Comment lines as its description.
 */
package com.velveza.engine.settings;

import com.velveza.engine.serialization.annotation.Comment;
import com.velveza.engine.serialization.annotation.Range;
import com.velveza.engine.serialization.annotation.Serializable;

/**
 * Switches and settings for the filters that reshape each generated tile after the heightmap and
 * rivers are applied.
 */
@Serializable
public class FilterSettings {
    @Comment("Cuts eroded badlands into uneven benches and dry canyons.")
    public boolean erodedBadlands = true;

    @Comment("Wears steep slopes down and settles the loose rock at their feet.")
    public boolean erosion = true;

    /**
     * The settings editor clamps edited values to 1 through 16 inclusive, and the default of 8
     * lies within that range.
     */
    @Range(min = 1, max = 16)
    @Comment("How many passes the erosion makes; more passes wear the slopes further.")
    public int erosionIterations = 8;

    @Comment("Softens steep local cliffs on dry land.")
    public boolean gentleCliffSmoothing = true;

    @Comment("Makes land rise gradually away from rivers, lakes and wetlands instead of forming cliffs beside them.")
    public boolean hydrologyCliffSmoothing = true;

    @Comment("Raises low dry land beside rivers and lakes to ground level so the banks hold the water in.")
    public boolean inlandWaterBankContainment = true;
}
