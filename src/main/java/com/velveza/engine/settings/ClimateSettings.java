package com.velveza.engine.settings;

import com.velveza.engine.serialization.annotation.Comment;
import com.velveza.engine.serialization.annotation.Range;
import com.velveza.engine.serialization.annotation.Serializable;

/**
 * Settings for the climate pass: the size and border shape of biome regions and the temperature
 * and moisture fields that pick a biome type for each region.
 *
 * <p>Temperature and moisture are 0 to 1 values. Scale is the distance over which a field
 * changes, falloff shapes how fast it moves between its extremes, and bias shifts it.</p>
 */
@Serializable
public class ClimateSettings {
    @Range(min = 50, max = 2000)
    @Comment("Average width in blocks of a biome region.")
    public int biomeSize = 300;

    @Range(min = 200, max = 10000)
    @Comment("Width in blocks of the larger areas that choose between variants of the same biome type.")
    public int macroBiomeSize = 1800;

    @Range(min = 1, max = 500)
    @Comment("Size in blocks of the wobbles along biome region borders.")
    public int biomeEdgeScale = 64;

    @Range(min = 0, max = 500)
    @Comment("Distance in blocks that biome region borders are pushed around.")
    public int biomeEdgeStrength = 32;

    @Range(min = 200, max = 10000)
    @Comment("Distance in blocks over which temperature goes from cold to hot.")
    public int temperatureScale = 2400;

    @Range(min = 0.25, max = 4.0)
    @Comment("How sharply temperature moves between cold and hot, where higher values give narrower mild bands.")
    public float temperatureFalloff = 1.0F;

    @Range(min = -0.5, max = 0.5)
    @Comment("Amount added to every temperature, where positive values make the world hotter.")
    public float temperatureBias = 0.0F;

    @Range(min = 200, max = 10000)
    @Comment("Distance in blocks over which moisture goes from dry to wet.")
    public int moistureScale = 1800;

    @Range(min = 0.25, max = 4.0)
    @Comment("How sharply moisture moves between dry and wet, where higher values give narrower middle bands.")
    public float moistureFalloff = 1.0F;

    @Range(min = -0.5, max = 0.5)
    @Comment("Amount added to every moisture value, where positive values make the world wetter.")
    public float moistureBias = 0.0F;
}
